/*
 * Radio browser: a search field and genre chips send input to the radio view model, and one lazy
 * list shows favourite stations, recent stations, and the current directory results. The screen
 * collects three flows from the view model, state, favorites and recents, and turns the favourites
 * into a uuid set for membership checks. Every row is drawn by StationRow through one shared
 * lambda. A row is highlighted when its uuid matches the player's current station, a tap plays it,
 * and the heart toggles it as a favourite. Loading and error indicators sit between the chips and
 * the list.
 */
package com.quatetix.player.ui.screens

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Favorite
import androidx.compose.material.icons.filled.FavoriteBorder
import androidx.compose.material.icons.filled.GraphicEq
import androidx.compose.material.icons.filled.Radio
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.ListItem
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.quatetix.player.model.RadioStation
import com.quatetix.player.playback.PlayerState
import com.quatetix.player.ui.RadioViewModel
import com.quatetix.player.ui.collectAsStateSafe

/** Directory tags offered as genre chips. */
private val GENRES = listOf("pop", "rock", "jazz", "classical", "news", "electronic")

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun RadioScreen(radioVm: RadioViewModel, playerState: PlayerState, inner: PaddingValues) {
    val state by radioVm.state.collectAsStateSafe()
    val favorites by radioVm.favorites.collectAsStateSafe()
    val recents by radioVm.recents.collectAsStateSafe()
    // Rebuilt on each recomposition so that each row's favourite check is a set lookup rather than
    // a scan of the favourites list.
    val favIds = favorites.map { it.uuid }.toSet()
    // One row layout for every section; keys carry the section, as a station can be in all three.
    val row: @Composable (RadioStation) -> Unit = { s ->
        StationRow(s, playerState.currentStationUuid == s.uuid, s.uuid in favIds, { radioVm.play(s) }) {
            radioVm.toggleFavorite(s)
        }
    }
    Column(Modifier.fillMaxSize().padding(inner)) {
        TopAppBar(title = { Text("Radio") })
        OutlinedTextField(
            state.query, radioVm::onQueryChange, Modifier.fillMaxWidth().padding(horizontal = 16.dp),
            placeholder = { Text("Search stations") },
            leadingIcon = { Icon(Icons.Filled.Search, null) },
            singleLine = true,
        )
        LazyRow(
            contentPadding = PaddingValues(horizontal = 16.dp, vertical = 8.dp),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            // Top is lit only when no genre is chosen and the query is blank. While a search is
            // typed, no chip is lit unless a genre is also set.
            item { FilterChip(state.genre == null && state.query.isBlank(), { radioVm.selectGenre(null) }, { Text("Top") }) }
            items(GENRES) { g ->
                FilterChip(state.genre == g, { radioVm.selectGenre(g) }, { Text(g.replaceFirstChar { it.uppercase() }) })
            }
        }
        // The progress bar and the error text depend on separate state fields, so both can show at
        // the same time.
        if (state.loading) LinearProgressIndicator(Modifier.fillMaxWidth())
        state.error?.let { Text(it, color = MaterialTheme.colorScheme.error, modifier = Modifier.padding(16.dp)) }
        LazyColumn(Modifier.fillMaxSize()) {
            if (favorites.isNotEmpty()) {
                sectionHeader("Favourites")
                items(favorites, key = { "f" + it.uuid }) { row(it) }
            }
            if (recents.isNotEmpty()) {
                // This header is built by hand rather than with sectionHeader so that it can carry
                // a Clear button, which empties the recents through the view model.
                item {
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        Text("Recent", Modifier.weight(1f).padding(start = 16.dp), MaterialTheme.colorScheme.primary, style = MaterialTheme.typography.titleSmall)
                        TextButton(onClick = { radioVm.clearRecents() }) { Text("Clear") }
                    }
                }
                items(recents, key = { "r" + it.uuid }) { row(it) }
            }
            // The Stations header appears only when a section sits above it. With no favourites or
            // recents, results start the list directly.
            if (favorites.isNotEmpty() || recents.isNotEmpty()) sectionHeader("Stations")
            // These rows use the bare uuid as key, so uuids must not repeat within state.stations
            // or LazyColumn throws.
            items(state.stations, key = { it.uuid }) { row(it) }
        }
    }
}

@Composable
private fun StationRow(s: RadioStation, playing: Boolean, favorite: Boolean, onPlay: () -> Unit, onFavorite: () -> Unit) {
    // Color.Unspecified lets the Text use its default colour, so only the playing station is
    // tinted primary.
    val tint = if (playing) MaterialTheme.colorScheme.primary else Color.Unspecified
    ListItem(
        headlineContent = { Text(s.name, color = tint, maxLines = 1, overflow = TextOverflow.Ellipsis) },
        supportingContent = {
            Text(listOf(s.country, s.tags).filter { it.isNotBlank() }.joinToString(" \u2022 "), maxLines = 1, overflow = TextOverflow.Ellipsis)
        },
        leadingContent = {
            if (playing) Icon(Icons.Filled.GraphicEq, "Playing", tint = tint) else Icon(Icons.Filled.Radio, null)
        },
        trailingContent = {
            IconButton(onClick = onFavorite) {
                // The description flips with the state, so accessibility services announce the
                // action a tap will take, not the current state.
                Icon(
                    if (favorite) Icons.Filled.Favorite else Icons.Filled.FavoriteBorder,
                    if (favorite) "Unfavourite" else "Favourite",
                )
            }
        },
        modifier = Modifier.clickable(onClick = onPlay),
    )
}

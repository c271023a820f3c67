/*
 * One track list shared by several screens: a top bar with back navigation, a Play all button,
 * then the tracks through trackItems with the favourites from favoritesOf. The caller owns the
 * list. Play all hands it to the view model from index 0. The optional onRemove decides whether
 * each row gets a trailing remove button. The top inset pads the Column, and the bottom inset goes
 * into the list's content padding.
 */
package com.quatetix.player.ui.screens

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material.icons.filled.RemoveCircleOutline
import androidx.compose.material3.Button
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.quatetix.player.model.Track
import com.quatetix.player.playback.PlayerState
import com.quatetix.player.ui.LibraryViewModel

/** A titled list of tracks with play all: the album, artist, folder and playlist screens. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun TrackListScreen(
    title: String,
    tracks: List<Track>,
    vm: LibraryViewModel,
    playerState: PlayerState,
    inner: PaddingValues,
    onBack: () -> Unit,
    onRemove: ((Track) -> Unit)? = null,
) {
    val favorites = favoritesOf(vm)
    Column(Modifier.fillMaxSize().padding(top = inner.calculateTopPadding())) {
        // The top bar's windowInsets are zeroed because the Column already applies the top inset
        // from inner. Leaving them in would pad the bar twice.
        TopAppBar(
            title = { Text(title, maxLines = 1, overflow = TextOverflow.Ellipsis) },
            navigationIcon = {
                IconButton(onClick = onBack) { Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Back") }
            },
            windowInsets = WindowInsets(0),
        )
        // Leaves 80dp beyond the bottom inset after the last row.
        LazyColumn(contentPadding = PaddingValues(bottom = inner.calculateBottomPadding() + 80.dp)) {
            item {
                // Disabled for an empty list, so playAll never receives an empty list with start
                // index 0.
                Button(onClick = { vm.playAll(tracks, 0) }, Modifier.padding(16.dp, 8.dp), enabled = tracks.isNotEmpty()) {
                    Icon(Icons.Filled.PlayArrow, contentDescription = null)
                    Text("Play all", Modifier.padding(start = 8.dp))
                }
            }
            // The trailing lambda runs once for each row and emits nothing when onRemove is null,
            // so read-only lists show no remove button.
            trackItems(tracks, playerState, favorites, vm) { t ->
                if (onRemove != null) {
                    IconButton(onClick = { onRemove(t) }) { Icon(Icons.Filled.RemoveCircleOutline, contentDescription = "Remove") }
                }
            }
        }
    }
}

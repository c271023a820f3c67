/*
 * Searches the library as the user types. The query is the screen's only own state, and on every
 * recomposition it is passed to viewModel.search, whose results fill up to four sections: songs,
 * albums, artists and videos. A section and its header appear only when that section has results.
 * The favourites playlist is found in the playlists flow and handed to the track rows. Every tap
 * leaves through a callback or the view model: opening an album by id, an artist by name, or
 * playing a video. sectionHeader is the shared header item that RadioScreen also uses.
 */
package com.quatetix.player.ui.screens

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material.icons.filled.Movie
import androidx.compose.material.icons.filled.Person
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.quatetix.player.data.PlaylistStore
import com.quatetix.player.model.Album
import com.quatetix.player.model.Track
import com.quatetix.player.model.VideoItem
import com.quatetix.player.playback.PlayerState
import com.quatetix.player.ui.LibraryViewModel
import com.quatetix.player.ui.collectAsStateSafe

@Composable
fun SearchScreen(
    viewModel: LibraryViewModel,
    playerState: PlayerState,
    innerPadding: PaddingValues,
    onBack: () -> Unit,
    onOpenAlbum: (Long) -> Unit,
    onOpenArtist: (String) -> Unit,
    onPlayVideo: (VideoItem) -> Unit,
) {
    // rememberSaveable keeps the typed query across configuration changes such as rotation.
    var query by rememberSaveable { mutableStateOf("") }
    val playlists by viewModel.playlists.collectAsStateSafe()
    // This is null when no playlist carries the favourites id, and the track rows then receive
    // null.
    val favorites = playlists.firstOrNull { it.id == PlaylistStore.FAVORITES_ID }
    // A blank query gives empty results, so nothing is listed.
    val results = viewModel.search(query)
    Column(Modifier.fillMaxSize().padding(innerPadding)) {
        Row(Modifier.padding(end = 16.dp), verticalAlignment = Alignment.CenterVertically) {
            IconButton(onClick = onBack) { Icon(Icons.Filled.ArrowBack, contentDescription = "Back") }
            OutlinedTextField(
                query, { query = it }, Modifier.weight(1f),
                placeholder = { Text("Search songs, albums, artists, videos") },
                singleLine = true,
            )
        }
        // Keys are unique across the sections: track ids as Long, album ids as "album<id>".
        LazyColumn(Modifier.fillMaxSize()) {
            if (results.tracks.isNotEmpty()) {
                sectionHeader("Songs")
                // Songs use the count-based items overload. Both the key and the content type are
                // looked up by index in results.tracks.
                items(
                    results.tracks.size,
                    key = ItemKeyAt({ (it as Track).id }, results.tracks),
                    contentType = ItemContentTypeAt(NullContentType, results.tracks),
                ) { TrackItemContent(results.tracks, playerState, favorites, viewModel, results)(this, it) }
            }
            if (results.albums.isNotEmpty()) {
                sectionHeader("Albums")
                items(
                    results.albums.size,
                    key = ItemKeyAt({ "album" + (it as Album).id }, results.albums),
                    contentType = ItemContentTypeAt(NullContentType, results.albums),
                ) { AlbumItemContent(results.albums) { a -> onOpenAlbum(a.id) }(this, it) }
            }
            if (results.artists.isNotEmpty()) {
                sectionHeader("Artists")
                // Artist and video rows are given no key, so they are identified by position.
                // Reordered results recompose by slot rather than by artist or video.
                items(results.artists) { a ->
                    SimpleRow(a.name, "${a.albumCount} albums \u2022 ${a.trackCount} songs", { Icon(Icons.Filled.Person, null) }) {
                        // The artist is opened by its name, the only value passed on.
                        onOpenArtist(a.name)
                    }
                }
            }
            if (results.videos.isNotEmpty()) {
                sectionHeader("Videos")
                items(results.videos) { v ->
                    SimpleRow(v.title, formatDuration(v.durationMs), { Icon(Icons.Filled.Movie, null) }) { onPlayVideo(v) }
                }
            }
        }
    }
}

/**
 * Adds a single unkeyed item to the calling LazyListScope. It is internal so other screens in this
 * module reuse the same header style.
 */
internal fun LazyListScope.sectionHeader(title: String) = item {
    Text(
        title,
        style = MaterialTheme.typography.titleSmall,
        color = MaterialTheme.colorScheme.primary,
        modifier = Modifier.padding(start = 16.dp, top = 16.dp, bottom = 4.dp),
    )
}

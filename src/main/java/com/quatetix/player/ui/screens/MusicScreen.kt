/*
 * Builds the music library screen: a top bar with search, a scrollable row of six tabs, and the
 * list for the chosen tab below them. Songs are sorted through the view model's sort order and can
 * be shuffle-played. Albums show as an adaptive grid, and artists and folders as lazy lists. The
 * last two tabs show recent or most played tracks with a clear-history button. Taps go to the view
 * model or to the navigation callbacks, while the screen itself keeps only the selected tab and
 * the sort menu's open state. favoritesOf and trackItems mark favourites and draw track rows for
 * any track list.
 */
package com.quatetix.player.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.Sort
import androidx.compose.material.icons.filled.Folder
import androidx.compose.material.icons.filled.Search
import androidx.compose.material.icons.filled.Shuffle
import androidx.compose.material3.Button
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.PrimaryScrollableTabRow
import androidx.compose.material3.Tab
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.quatetix.player.data.PlaylistStore
import com.quatetix.player.model.Playlist
import com.quatetix.player.model.Track
import com.quatetix.player.playback.PlayerState
import com.quatetix.player.ui.LibraryState
import com.quatetix.player.ui.LibraryViewModel
import com.quatetix.player.ui.SearchResults
import com.quatetix.player.ui.SortOrder
import com.quatetix.player.ui.collectAsStateSafe

/**
 * Tab titles; their indices are the values of tab, where indices 0 to 3 have their own branch and
 * 4 and 5 share the last one.
 */
private val TABS = listOf("Songs", "Albums", "Artists", "Folders", "Recent", "Most played")

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun MusicScreen(
    vm: LibraryViewModel,
    state: LibraryState,
    playerState: PlayerState,
    inner: PaddingValues,
    onOpenAlbum: (Long) -> Unit,
    onOpenArtist: (String) -> Unit,
    onOpenFolder: (String) -> Unit,
    onSearch: () -> Unit,
) {
    // Saved with rememberSaveable, so the chosen tab survives configuration changes such as
    // rotation.
    var tab by rememberSaveable { mutableIntStateOf(0) }
    val favorites = favoritesOf(vm)
    // Room below the last row for the mini player.
    val bottom = PaddingValues(bottom = inner.calculateBottomPadding() + 80.dp)
    // Only the top inset is applied to the column. The bottom inset goes into each list's
    // contentPadding, so rows can scroll under the mini player while the last one can still be
    // scrolled into view.
    Column(Modifier.fillMaxSize().padding(top = inner.calculateTopPadding())) {
        // WindowInsets(0) stops the bar from adding the status bar inset a second time, since the
        // column already pads by inner's top.
        TopAppBar(
            title = { Text("Music") },
            actions = { IconButton(onClick = onSearch) { Icon(Icons.Filled.Search, contentDescription = "Search") } },
            windowInsets = WindowInsets(0),
        )
        PrimaryScrollableTabRow(selectedTabIndex = tab, edgePadding = 8.dp) {
            TABS.forEachIndexed { i, name -> Tab(tab == i, onClick = { tab = i }, text = { Text(name) }) }
        }
        // Shown above whichever tab is open while state.loading is true; the lists below still
        // draw whatever state already holds.
        if (state.loading) LinearProgressIndicator(Modifier.fillMaxWidth())
        when (tab) {
            0 -> {
                val order by vm.sortOrder.collectAsStateSafe()
                // Recomputed only when the track list or the sort order changes. order is used as
                // a key so that a new sort choice re-sorts the list, even though sortedSongs takes
                // no argument.
                val songs = remember(state.tracks, order) { vm.sortedSongs() }
                var sortOpen by remember { mutableStateOf(false) }
                Row(Modifier.fillMaxWidth().padding(horizontal = 8.dp), verticalAlignment = Alignment.CenterVertically) {
                    Box(Modifier.weight(1f)) {
                        TextButton(onClick = { sortOpen = true }) {
                            Icon(Icons.AutoMirrored.Filled.Sort, contentDescription = null)
                            Text("Sort by ${order.label}", Modifier.padding(start = 8.dp))
                        }
                        DropdownMenu(sortOpen, onDismissRequest = { sortOpen = false }) {
                            SortOrder.entries.forEach {
                                DropdownMenuItem(text = { Text(it.label) }, onClick = { sortOpen = false; vm.setSortOrder(it) })
                            }
                        }
                    }
                    // Shuffle receives the sorted list on screen, so it plays the same set of
                    // songs the Songs tab shows.
                    Button(onClick = { vm.shufflePlay(songs) }) {
                        Icon(Icons.Filled.Shuffle, contentDescription = null)
                        Text("Shuffle", Modifier.padding(start = 8.dp))
                    }
                }
                LazyColumn(contentPadding = bottom) { trackItems(songs, playerState, favorites, vm) }
            }
            1 -> {
                val albums = state.albums
                // Remembered on the album list and the callback, so the item content is rebuilt
                // only when either of them changes.
                val content = remember(albums, onOpenAlbum) { AlbumGridItem(albums, onOpenAlbum) }
                // Adaptive(150.dp) fits as many columns of at least 150dp as the width allows. On
                // a 360dp screen, 328dp remains after the 16dp sides, and (328 + 12) / (150 + 12)
                // gives 2 columns. The bottom padding reuses bottom's value so the last row clears
                // the mini player.
                LazyVerticalGrid(
                    GridCells.Adaptive(150.dp),
                    contentPadding = PaddingValues(16.dp, 16.dp, 16.dp, bottom.calculateBottomPadding()),
                    horizontalArrangement = Arrangement.spacedBy(12.dp),
                    verticalArrangement = Arrangement.spacedBy(16.dp),
                ) {
                    // Albums, artists and folders are each given keys and content types, so their
                    // items keep their identity when the lists change.
                    items(
                        albums.size,
                        key = albumGridKeyAt(albums, albumIdSelector),
                        contentType = AlbumGridContentTypeAt(NullContentType, albums),
                    ) { content(this, it) }
                }
            }
            2 -> {
                val artists = state.artists
                val content = remember(artists, onOpenArtist) { ArtistItemContent(artists) { ArtistOpenAction(onOpenArtist, it)() } }
                LazyColumn(contentPadding = bottom) {
                    items(
                        artists.size,
                        key = ArtistListKeyAt(artistNameSelector, artists),
                        contentType = ArtistListContentTypeAt(NullContentType, artists),
                    ) { content(this, it) }
                }
            }
            3 -> {
                val folders = state.folders
                LazyColumn(contentPadding = bottom) {
                    items(
                        folders.size,
                        key = FolderListKeyLambda(FolderPathSelector, folders),
                        contentType = FolderListContentTypeLambda(FolderListNullContentType, folders),
                    ) {
                        val folder = folders[it]
                        // The subtitle is the folder's song count, for example "12 songs".
                        // remember keeps one click action per folder until the folder or the
                        // callback changes.
                        SimpleRow(
                            folder.name,
                            "${folder.trackCount} songs",
                            { Icon(Icons.Filled.Folder, contentDescription = null, tint = MaterialTheme.colorScheme.primary) },
                            remember(onOpenFolder, folder) { FolderOpenAction(onOpenFolder, folder) },
                        )
                    }
                }
            }
            else -> {
                // Tabs 4 and 5 share this branch: tab 4 shows recently played tracks, and tab 5
                // shows the most played ones with a play count beside each.
                val recent = tab == 4
                val tracks by (if (recent) vm.recentlyPlayed else vm.mostPlayed).collectAsStateSafe()
                // counts maps a track id to its play count; a track missing from the map shows "0
                // plays".
                val counts by vm.playCounts.collectAsStateSafe()
                // The same Clear history button appears on both the recent and the most played
                // tab.
                TextButton(onClick = { vm.clearHistory() }, Modifier.padding(horizontal = 8.dp)) { Text("Clear history") }
                LazyColumn(contentPadding = bottom) {
                    // The trailing slot draws nothing on the recent tab, so those rows take the
                    // full width.
                    trackItems(tracks, playerState, favorites, vm) { t ->
                        if (!recent) Text("${counts[t.id] ?: 0} plays", Modifier.padding(start = 16.dp), style = MaterialTheme.typography.labelMedium)
                    }
                }
            }
        }
    }
}

/** The favourites playlist, whose tracks the rows mark. */
@Composable
internal fun favoritesOf(vm: LibraryViewModel): Playlist? {
    val playlists by vm.playlists.collectAsStateSafe()
    // Null when no playlist carries FAVORITES_ID.
    return playlists.firstOrNull { it.id == PlaylistStore.FAVORITES_ID }
}

/** Rows of [tracks] through TrackItemContent; a tap plays the list from that track. */
internal fun LazyListScope.trackItems(
    tracks: List<Track>,
    playerState: PlayerState,
    favorites: Playlist?,
    vm: LibraryViewModel,
    trailing: @Composable (Track) -> Unit = {},
) {
    // Built once per call and shared by every item. The same list is also passed in wrapped as
    // SearchResults.
    val content = TrackItemContent(tracks, playerState, favorites, vm, SearchResults(tracks = tracks))
    items(tracks.size) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            // The row content takes the width left beside trailing, which draws at the row's end
            // for the track at the same index.
            Box(Modifier.weight(1f)) { content(this@items, it) }
            trailing(tracks[it])
        }
    }
}

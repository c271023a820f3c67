package com.quatetix.player.ui.screens

import com.quatetix.player.model.Playlist
import com.quatetix.player.model.Track
import com.quatetix.player.ui.LibraryViewModel
import com.quatetix.player.ui.SearchResults
import kotlinx.coroutines.flow.StateFlow

/** Plays the found tracks, starting at the tapped one. */
class SearchTrackPlay(
    private val vm: LibraryViewModel,
    private val results: SearchResults,
    private val track: Track,
) : () -> Unit {
    override fun invoke() {
        vm.playAll(results.tracks, results.tracks.indexOf(track).coerceAtLeast(0))
    }
}

class SearchTrackFavorite(
    private val vm: LibraryViewModel,
    private val track: Track,
) : () -> Unit {
    override fun invoke() {
        vm.toggleFavorite(track.id)
    }
}

/** A track's add menu: the playlists to add it to, or a new one made for it. */
class SearchTrackMenu(
    private val vm: LibraryViewModel,
    private val track: Track,
) {
    val playlists: StateFlow<List<Playlist>> get() = vm.playlists

    fun add(playlistId: String) {
        vm.addToPlaylist(playlistId, track.id)
    }

    fun createThenAdd(name: String) {
        vm.createPlaylistThenAdd(name, track.id)
    }
}

package com.quatetix.player.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

import com.quatetix.player.model.Playlist
import com.quatetix.player.model.Track
import com.quatetix.player.playback.PlayerState
import com.quatetix.player.ui.LibraryViewModel
import com.quatetix.player.ui.SearchResults
import com.quatetix.player.ui.components.TrackRow

/**
 * Per-row content producer for a [Track] list. A row is marked active when
 * its track is the current media item, and favourite when the favourites
 * playlist contains it.
 */
class TrackItemContent(
    private val items: List<Track>,
    private val playerState: PlayerState,
    private val favorites: Playlist?,
    private val vm: LibraryViewModel,
    private val results: SearchResults,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        val t = items[index]
        // Media ids carry an "audio:" prefix, so track 7 is active only when currentMediaId is
        // "audio:7".
        val active = playerState.currentMediaId == "audio:" + t.id
        // A missing favourites playlist or null trackIds counts as not favourite.
        val fav = favorites?.trackIds?.contains(t.id) == true
        TrackRow(
            t, active, fav,
            SearchTrackPlay(vm, results, t),
            SearchTrackFavorite(vm, t),
            SearchTrackMenu(vm, t),
        )
    }
}

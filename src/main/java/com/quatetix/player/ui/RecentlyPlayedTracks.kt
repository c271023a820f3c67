package com.quatetix.player.ui

import com.quatetix.player.data.PlayStat
import com.quatetix.player.model.Track

/** Played tracks, most recently played first; stats without a matching track are skipped. */
fun recentlyPlayedTracks(state: LibraryState, stats: List<PlayStat>): List<Track> {
    val byId = state.tracks.associateBy { it.id }
    // Nothing is filtered by playCount here, and stats with equal lastPlayedMs keep their order.
    return stats
        .sortedByDescending { it.lastPlayedMs }
        .mapNotNull { byId[it.trackId] }
}

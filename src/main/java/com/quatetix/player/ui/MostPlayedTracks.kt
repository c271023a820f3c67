package com.quatetix.player.ui

import com.quatetix.player.data.PlayStat
import com.quatetix.player.model.Track

/** Tracks played at least once, most played first; stats without a matching track are skipped. */
fun mostPlayedTracks(state: LibraryState, stats: List<PlayStat>): List<Track> {
    val byId = state.tracks.associateBy { it.id }
    // sortedByDescending is stable, so tracks with equal play counts keep their order from stats.
    return stats
        .filter { it.playCount > 0 }
        .sortedByDescending { it.playCount }
        .mapNotNull { byId[it.trackId] }
}

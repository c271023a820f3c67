/*
 * Orders tracks by durationMs ascending, so a 180000 ms track precedes a 240000 ms one.
 */
package com.quatetix.player.ui

import com.quatetix.player.model.Track
import kotlin.comparisons.compareValues

class SortedSongsByDuration : Comparator<Track> {
    override fun compare(a: Track, b: Track): Int = compareValues(a.durationMs, b.durationMs)
}

/*
 * Orders tracks by title ascending, ignoring case, so "abc" and "ABC" compare equal.
 */
package com.quatetix.player.ui

import com.quatetix.player.model.Track
import kotlin.comparisons.compareValues

class SortedSongsByTitle : Comparator<Track> {
    override fun compare(a: Track, b: Track): Int = compareValues(a.title.lowercase(), b.title.lowercase())
}

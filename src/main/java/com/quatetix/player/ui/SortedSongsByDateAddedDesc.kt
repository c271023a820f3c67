/*
 * Orders tracks newest first, because a and b are swapped when comparing dateAddedSec.
 */
package com.quatetix.player.ui

import com.quatetix.player.model.Track
import kotlin.comparisons.compareValues

class SortedSongsByDateAddedDesc : Comparator<Track> {
    override fun compare(a: Track, b: Track): Int = compareValues(b.dateAddedSec, a.dateAddedSec)
}

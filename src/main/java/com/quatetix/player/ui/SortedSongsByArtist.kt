/*
 * Orders tracks by artist name ascending, ignoring case, by comparing the lowercased strings.
 */
package com.quatetix.player.ui

import com.quatetix.player.model.Track
import kotlin.comparisons.compareValues

class SortedSongsByArtist : Comparator<Track> {
    override fun compare(a: Track, b: Track): Int = compareValues(a.artist.lowercase(), b.artist.lowercase())
}

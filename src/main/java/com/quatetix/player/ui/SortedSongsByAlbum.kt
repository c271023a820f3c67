/*
 * Orders tracks by album name ascending, ignoring case, so "Blue" and "blue" compare equal.
 */
package com.quatetix.player.ui

import com.quatetix.player.model.Track
import kotlin.comparisons.compareValues

class SortedSongsByAlbum : Comparator<Track> {
    override fun compare(a: Track, b: Track): Int = compareValues(a.album.lowercase(), b.album.lowercase())
}

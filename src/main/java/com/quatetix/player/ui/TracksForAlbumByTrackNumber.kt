/*
 * Orders tracks by trackNumber ascending, and tracks with the same number compare as equal.
 */
package com.quatetix.player.ui

import com.quatetix.player.model.Track
import kotlin.comparisons.compareValues

class TracksForAlbumByTrackNumber : Comparator<Track> {
    override fun compare(a: Track, b: Track): Int = compareValues(a.trackNumber, b.trackNumber)
}

package com.quatetix.player.data

/** Lyrics for a track. [synced] is true when the text carried LRC timestamps. */
data class Lyrics(val lines: List<LyricLine>, val synced: Boolean) {
    /** Index of the line that should be highlighted at [positionMs]. */
    fun activeIndex(positionMs: Long): Int {
        // Scans from the end, so this assumes lines are sorted by ascending timeMs; a position
        // before the first timestamp gives -1.
        if (!synced) return -1
        for (i in lines.indices.reversed()) {
            if (lines[i].timeMs <= positionMs) return i
        }
        return -1
    }
}

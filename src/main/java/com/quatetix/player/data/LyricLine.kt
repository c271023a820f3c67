package com.quatetix.player.data

/** A single lyric line; [timeMs] is `-1` for plain (unsynced) lines. */
data class LyricLine(val timeMs: Long, val text: String)

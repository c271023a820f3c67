/*
 * Serializable per-track play counter and last play time, defaulting to unplayed.
 */
package com.quatetix.player.data

import kotlinx.serialization.Serializable

@Serializable
data class PlayStat(
    val trackId: Long,
    val playCount: Int = 0,
    val lastPlayedMs: Long = 0L
)

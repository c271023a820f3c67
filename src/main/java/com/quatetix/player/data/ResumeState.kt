/*
 * Serializable queue snapshot: track ids, the current index into them, and the playback position.
 */
package com.quatetix.player.data

import kotlinx.serialization.Serializable

@Serializable
data class ResumeState(
    val trackIds: List<Long> = emptyList(),
    val index: Int = 0,
    val positionMs: Long = 0L
)

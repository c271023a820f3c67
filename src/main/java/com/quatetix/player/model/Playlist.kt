/*
 * A serializable named playlist that refers to tracks by their Long ids and starts with no tracks
 * unless some are given.
 */
package com.quatetix.player.model

import kotlinx.serialization.Serializable

@Serializable
data class Playlist(
    val id: String,
    val name: String,
    val trackIds: List<Long> = emptyList(),
)

/*
 * Describes an artist by name, with its track and album counts.
 */
package com.quatetix.player.model

data class Artist(
    val name: String,
    val trackCount: Int,
    val albumCount: Int,
)

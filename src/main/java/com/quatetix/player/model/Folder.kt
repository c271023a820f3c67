/*
 * Describes a folder by its path and display name, with its track count.
 */
package com.quatetix.player.model

data class Folder(
    val path: String,
    val name: String,
    val trackCount: Int,
)

/*
 * Describes an album by id, title, artist and track count, and builds its cover-art content URI
 * from the id.
 */
package com.quatetix.player.model

import android.net.Uri

data class Album(
    val id: Long,
    val title: String,
    val artist: String,
    val trackCount: Int,
) {
    /**
     * The URI is parsed again on every read by appending the id, so id 42 ends in albumart/42.
     */
    val artUri: Uri get() = Uri.parse("content://media/external/audio/albumart/$id")
}

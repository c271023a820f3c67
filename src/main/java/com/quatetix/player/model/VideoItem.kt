/*
 * A video row from the media store, with a content URI built from its id.
 */
package com.quatetix.player.model

import android.net.Uri

data class VideoItem(
    val id: Long,
    val title: String,
    val durationMs: Long,
    val data: String,
) {
    val uri: Uri get() = Uri.parse("content://media/external/video/media/$id")
}

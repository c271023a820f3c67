package com.quatetix.player.model

import android.net.Uri

/**
 * One song from the media store; [data] is the file path and [folder] the folder that holds it.
 */
data class Track(
    val id: Long,
    val title: String,
    val artist: String,
    val album: String,
    val albumId: Long,
    val durationMs: Long,
    val dateAddedSec: Long,
    val trackNumber: Int,
    val data: String,
    val folder: String,
) {
    val uri: Uri get() = Uri.parse("content://media/external/audio/media/$id")
    val artUri: Uri get() = Uri.parse("content://media/external/audio/albumart/$albumId")
}

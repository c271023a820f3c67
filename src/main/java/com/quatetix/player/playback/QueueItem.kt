/*
 * Holds one queue entry's position, media id and display text.
 */
package com.quatetix.player.playback

data class QueueItem(val index: Int, val mediaId: String, val title: String, val artist: String)

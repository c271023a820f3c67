/*
 * Immutable snapshot of playback status, defaulting to a disconnected, idle player; getters derive
 * the sleep-timer countdown and split the media id by its "audio:" or "radio:" prefix.
 */
package com.quatetix.player.playback

import android.net.Uri
import androidx.media3.common.Player

data class PlayerState(
    val isConnected: Boolean = false,
    val isPlaying: Boolean = false,
    val currentMediaId: String? = null,
    val title: String = "",
    val artist: String = "",
    val artworkUri: Uri? = null,
    val durationMs: Long = 0,
    val positionMs: Long = 0,
    val bufferedMs: Long = 0,
    val shuffle: Boolean = false,
    val repeatMode: Int = Player.REPEAT_MODE_OFF,
    val speed: Float = 1f,
    val hasVideo: Boolean = false,
    val queueSize: Int = 0,
    val currentIndex: Int = 0,
    val sleepTimerEndMs: Long = 0,
    val sleepAfterCurrentTrack: Boolean = false,
) {
    /**
     * Recomputed from the wall clock on each read; it yields 0 once the end time has passed, or
     * when no timer is set (end 0).
     */
    val sleepTimerRemainingMs: Long
        get() = (sleepTimerEndMs - System.currentTimeMillis()).coerceAtLeast(0)
    val sleepTimerActive: Boolean get() = sleepTimerEndMs > 0 || sleepAfterCurrentTrack
    /**
     * "audio:42" gives 42; a non-numeric suffix or any other prefix gives null.
     */
    val currentTrackId: Long? get() = currentMediaId?.let { if (it.startsWith("audio:")) it.removePrefix("audio:").toLongOrNull() else null }
    val currentStationUuid: String? get() = currentMediaId?.let { if (it.startsWith("radio:")) it.removePrefix("radio:") else null }
    val isRadio: Boolean get() = currentStationUuid != null
}

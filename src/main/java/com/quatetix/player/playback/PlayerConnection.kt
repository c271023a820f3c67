package com.quatetix.player.playback

import android.content.Context
import androidx.media3.session.MediaController
import com.quatetix.player.model.RadioStation
import com.quatetix.player.model.Track
import com.quatetix.player.model.VideoItem
import kotlinx.coroutines.flow.StateFlow

class PlayerConnection(private val context: Context) {
    var controller: MediaController? = null
        private set
    val state: StateFlow<PlayerState> = TODO()
    var onTrackStarted: ((Long) -> Unit)? = null

    fun connect(): Unit = TODO()
    fun release(): Unit = TODO()
    fun close(): Unit = TODO()
    fun playTracks(tracks: List<Track>, index: Int): Unit = TODO()
    fun playVideo(video: VideoItem): Unit = TODO()
    fun playRadio(station: RadioStation): Unit = TODO()
    fun togglePlayPause(): Unit = TODO()
    fun skipToNext(): Unit = TODO()
    fun skipToPrevious(): Unit = TODO()
    fun seekTo(positionMs: Long): Unit = TODO()
    fun toggleShuffle(): Unit = TODO()
    fun cycleRepeat(): Unit = TODO()
    fun setSpeed(speed: Float): Unit = TODO()
    fun currentItem(): Long? = TODO()
    fun queue(): List<QueueItem> = TODO()
    fun playQueueItem(index: Int): Unit = TODO()
    fun removeQueueItem(index: Int): Unit = TODO()
    fun moveQueueItem(from: Int, to: Int): Unit = TODO()
    fun restore(tracks: List<Track>, index: Int, positionMs: Long): Unit = TODO()
    fun snapshot(): Triple<List<Long>, Int, Long>? = TODO()
    fun setSleepTimer(minutes: Int): Unit = TODO()
    fun sleepAfterCurrentTrack(): Unit = TODO()
    fun cancelSleepTimer(): Unit = TODO()
}

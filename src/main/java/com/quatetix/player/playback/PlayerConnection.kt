/*
 * Wraps one MediaController connected to PlaybackService and turns its state into a PlayerState
 * flow for the UI. connect builds the controller asynchronously and queues callbacks until it is
 * ready. Player events, and a half-second tick while playing, call publish, which rebuilds the
 * whole state. Play calls replace the queue with media items whose ids carry a prefix (audio:,
 * video:, radio:), and only audio ids map back to track ids. Two sleep modes live here: a timed
 * pause on the main handler, and an after-track pause handed to the service by a custom command.
 */
package com.quatetix.player.playback

import android.content.ComponentName
import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import androidx.core.content.ContextCompat
import androidx.media3.common.C
import androidx.media3.common.MediaItem
import androidx.media3.common.MediaMetadata
import androidx.media3.common.Player
import androidx.media3.common.util.Util
import androidx.media3.session.MediaController
import androidx.media3.session.SessionCommand
import androidx.media3.session.SessionToken
import com.google.common.util.concurrent.ListenableFuture
import com.quatetix.player.model.RadioStation
import com.quatetix.player.model.Track
import com.quatetix.player.model.VideoItem
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * The app's one MediaController on [PlaybackService]. Every call runs on the main thread and does
 * nothing while not connected.
 */
class PlayerConnection(private val context: Context) {
    /**
     * Null until connected, and null again after release.
     */
    var controller: MediaController? = null
        private set
    private val _state = MutableStateFlow(PlayerState())
    val state: StateFlow<PlayerState> = _state.asStateFlow()
    /**
     * Called with the track id once per item start; it is not called for video or radio items.
     */
    var onTrackStarted: ((Long) -> Unit)? = null

    private val handler = Handler(Looper.getMainLooper())
    private var future: ListenableFuture<MediaController>? = null
    /**
     * Callbacks waiting for a connection; they are kept across release until a later connection
     * runs them.
     */
    private val onConnected = mutableListOf<() -> Unit>()
    /**
     * True once the current item's start was reported; reset on each item transition.
     */
    private var started = false
    /**
     * The wall-clock time the timed sleep ends, or 0 when no timer runs.
     */
    private var sleepEndMs = 0L
    private var sleepAfterTrack = false

    private val tick = object : Runnable {
        override fun run() {
            publish()
            // Removing first keeps only one pending tick, since every player event calls run
            // again.
            handler.removeCallbacks(this)
            // Reposts every 500 ms only while playing, so position updates stop when paused.
            if (controller?.isPlaying == true) handler.postDelayed(this, 500)
        }
    }

    private val sleep = Runnable {
        // Clearing the end time first lets publish show that no timer is running.
        sleepEndMs = 0
        controller?.pause()
        publish()
    }

    private val listener = object : Player.Listener {
        override fun onMediaItemTransition(mediaItem: MediaItem?, reason: Int) {
            // Lets the next onEvents with play requested report the new item.
            started = false
        }

        override fun onPlayWhenReadyChanged(playWhenReady: Boolean, reason: Int) {
            // The service paused at the item's end, which is where "after this track" stops.
            if (reason == Player.PLAY_WHEN_READY_CHANGE_REASON_END_OF_MEDIA_ITEM) sleepAfterTrack = false
        }

        override fun onEvents(player: Player, events: Player.Events) {
            // A track starts when it becomes current with play requested, or when play is next
            // requested on it (a restored queue).
            if (!started && player.playWhenReady) {
                started = true
                // Non-audio items still set started, so they report nothing until the next
                // transition.
                trackId(player.currentMediaItem?.mediaId)?.let { onTrackStarted?.invoke(it) }
            }
            // Each event batch republishes and restarts the tick if playing.
            tick.run()
        }
    }

    /**
     * Connects once; [then] runs when connected (at once if already connected).
     */
    fun connect(then: () -> Unit = {}) {
        if (controller != null) return then()
        onConnected += then
        // A build is already in flight, and its completion will run then.
        if (future != null) return
        val token = SessionToken(context, ComponentName(context, PlaybackService::class.java))
        val f = MediaController.Builder(context, token)
            .setListener(object : MediaController.Listener {
                override fun onDisconnected(controller: MediaController) = release()
            })
            .buildAsync()
        future = f
        f.addListener({
            // A future that was released or replaced before completing is ignored.
            if (future !== f) return@addListener
            val c = f.get()
            controller = c
            c.addListener(listener)
            tick.run()
            // Copies and clears the queue before running it, so each callback runs once.
            onConnected.toList().also { onConnected.clear() }.forEach { it() }
        }, ContextCompat.getMainExecutor(context))
    }

    fun release() {
        // Releasing the future also releases the controller if it was built.
        future?.let { MediaController.releaseFuture(it) }
        future = null
        controller = null
        handler.removeCallbacks(tick)
        publish()
    }

    fun close() {
        // Stops and empties the queue but keeps the connection.
        controller?.run {
            stop()
            clearMediaItems()
        }
    }

    fun playTracks(tracks: List<Track>, index: Int) = play(tracks.map { it.toMediaItem() }, index)

    fun playVideo(video: VideoItem) = play(
        listOf(item("video:${video.id}", video.uri.toString(), MediaMetadata.Builder().setTitle(video.title))),
        0,
    )

    /**
     * E.g. country DE and no tags gives the artist DE; blank parts are left out of the ' · ' join.
     */
    fun playRadio(station: RadioStation) = play(
        listOf(
            item(
                "radio:${station.uuid}", station.url,
                MediaMetadata.Builder().setTitle(station.name)
                    .setArtist(listOf(station.country, station.tags).filter { it.isNotBlank() }.joinToString(" · ")),
            ),
        ),
        0,
    )

    fun togglePlayPause() {
        // Media3's helper also prepares an idle player or restarts an ended one before playing.
        controller?.let { Util.handlePlayPauseButtonAction(it) }
    }

    fun skipToNext() {
        controller?.seekToNext()
    }

    fun skipToPrevious() {
        controller?.seekToPrevious()
    }

    fun seekTo(positionMs: Long) {
        controller?.seekTo(positionMs)
    }

    fun toggleShuffle() {
        controller?.run { shuffleModeEnabled = !shuffleModeEnabled }
    }

    fun cycleRepeat() {
        controller?.run {
            // Cycles through OFF, ALL and ONE, then back to OFF.
            repeatMode = when (repeatMode) {
                Player.REPEAT_MODE_OFF -> Player.REPEAT_MODE_ALL
                Player.REPEAT_MODE_ALL -> Player.REPEAT_MODE_ONE
                else -> Player.REPEAT_MODE_OFF
            }
        }
    }

    fun setSpeed(speed: Float) {
        controller?.setPlaybackSpeed(speed)
    }

    fun currentItem(): Long? = trackId(controller?.currentMediaItem?.mediaId)

    fun queue(): List<QueueItem> {
        val c = controller ?: return emptyList()
        return (0 until c.mediaItemCount).map { i ->
            val item = c.getMediaItemAt(i)
            QueueItem(i, item.mediaId, item.mediaMetadata.title?.toString().orEmpty(), item.mediaMetadata.artist?.toString().orEmpty())
        }
    }

    fun playQueueItem(index: Int) {
        controller?.run {
            // Starts the item from 0, and prepare revives a stopped player.
            seekTo(index, 0)
            prepare()
            play()
        }
    }

    fun removeQueueItem(index: Int) {
        controller?.removeMediaItem(index)
    }

    fun moveQueueItem(from: Int, to: Int) {
        controller?.moveMediaItem(from, to)
    }

    /** Queues [tracks] at [index] and [positionMs] without playing, unless the player holds a queue. */
    fun restore(tracks: List<Track>, index: Int, positionMs: Long) {
        // A queue already in the player takes precedence over the saved one.
        val c = controller?.takeIf { it.mediaItemCount == 0 } ?: return
        // The saved index may lie past a queue whose missing tracks were dropped.
        c.setMediaItems(tracks.map { it.toMediaItem() }, index.coerceIn(0, tracks.lastIndex), positionMs)
        c.prepare()
    }

    /** The queue's track ids, the current index and position; null when no track is queued. */
    fun snapshot(): Triple<List<Long>, Int, Long>? {
        val c = controller ?: return null
        // Keeps only audio items, so a queue of radio or video gives null.
        val ids = (0 until c.mediaItemCount).mapNotNull { trackId(c.getMediaItemAt(it).mediaId) }
        if (ids.isEmpty()) return null
        return Triple(ids, c.currentMediaItemIndex, c.currentPosition)
    }

    fun setSleepTimer(minutes: Int) {
        cancelSleepTimer()
        // E.g. 15 minutes sets an end 900000 ms from now, and the handler fires the pause then.
        sleepEndMs = System.currentTimeMillis() + minutes * 60_000L
        handler.postDelayed(sleep, minutes * 60_000L)
        publish()
    }

    fun sleepAfterCurrentTrack() {
        cancelSleepTimer()
        // The service pauses at the item's end; the listener clears this flag when that pause
        // arrives.
        sleepAfterTrack = true
        stopAtItemEnd(true)
        publish()
    }

    fun cancelSleepTimer() {
        handler.removeCallbacks(sleep)
        sleepEndMs = 0
        // The service is told to stop only when an after-track request is pending.
        if (sleepAfterTrack) stopAtItemEnd(false)
        sleepAfterTrack = false
        publish()
    }

    private fun stopAtItemEnd(on: Boolean) {
        // The argument key equals the command name, which is how the service reads it.
        controller?.sendCustomCommand(
            SessionCommand(PlaybackService.SLEEP_AFTER_ITEM, Bundle.EMPTY),
            Bundle().apply { putBoolean(PlaybackService.SLEEP_AFTER_ITEM, on) },
        )
    }

    private fun play(items: List<MediaItem>, index: Int) {
        controller?.run {
            // Replaces the whole queue, starting at index from position 0.
            setMediaItems(items, index, 0)
            prepare()
            play()
        }
    }

    private fun publish() {
        val c = controller
        val item = c?.currentMediaItem
        val meta = c?.mediaMetadata ?: MediaMetadata.EMPTY
        // Duration is 0 while unknown; hasVideo also holds for a video: item before its tracks are
        // known.
        _state.value = PlayerState(
            isConnected = c?.isConnected == true,
            isPlaying = c?.isPlaying == true,
            currentMediaId = item?.mediaId,
            title = meta.title?.toString().orEmpty(),
            artist = meta.artist?.toString().orEmpty(),
            artworkUri = meta.artworkUri,
            durationMs = c?.duration?.takeIf { it != C.TIME_UNSET } ?: 0,
            positionMs = c?.currentPosition ?: 0,
            bufferedMs = c?.bufferedPosition ?: 0,
            shuffle = c?.shuffleModeEnabled == true,
            repeatMode = c?.repeatMode ?: Player.REPEAT_MODE_OFF,
            speed = c?.playbackParameters?.speed ?: 1f,
            hasVideo = c?.currentTracks?.containsType(C.TRACK_TYPE_VIDEO) == true ||
                item?.mediaId?.startsWith("video:") == true,
            queueSize = c?.mediaItemCount ?: 0,
            currentIndex = c?.currentMediaItemIndex ?: 0,
            sleepTimerEndMs = sleepEndMs,
            sleepAfterCurrentTrack = sleepAfterTrack,
        )
    }

    private fun Track.toMediaItem() = item(
        "audio:$id", uri.toString(),
        MediaMetadata.Builder().setTitle(title).setArtist(artist).setAlbumTitle(album).setArtworkUri(artUri),
    )

    private fun item(id: String, uri: String, meta: MediaMetadata.Builder) =
        MediaItem.Builder().setMediaId(id).setUri(uri).setMediaMetadata(meta.build()).build()

    /**
     * E.g. audio:42 gives 42; video:7, radio ids or a non-numeric rest give null.
     */
    private fun trackId(mediaId: String?): Long? =
        mediaId?.takeIf { it.startsWith("audio:") }?.removePrefix("audio:")?.toLongOrNull()
}

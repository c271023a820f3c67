/*
 * Runs playback inside a media session service. It builds one ExoPlayer wrapped by a MediaSession,
 * shows the playback notification and updates PlayerWidgetProvider on each batch of player events.
 * Settings flow in from SettingsStore and decide whether the player pauses at the end of each item
 * and how the equalizer is set. A custom session command lets the app's controller ask for a pause
 * after the current item. The equalizer is rebuilt whenever the player's audio session id changes,
 * and that id is published through AudioSessionHolder.
 */
package com.quatetix.player.playback

import android.media.AudioManager
import android.os.Bundle
import androidx.media3.common.AudioAttributes
import androidx.media3.common.C
import androidx.media3.common.Player
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.session.DefaultMediaNotificationProvider
import androidx.media3.session.MediaSession
import androidx.media3.session.MediaSessionService
import androidx.media3.session.SessionCommand
import androidx.media3.session.SessionResult
import com.google.common.util.concurrent.Futures
import com.google.common.util.concurrent.ListenableFuture
import com.quatetix.player.R
import com.quatetix.player.audio.AudioSessionHolder
import com.quatetix.player.audio.EqualizerController
import com.quatetix.player.data.Settings
import com.quatetix.player.data.SettingsStore
import com.quatetix.player.widget.PlayerWidgetProvider
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

/**
 * Holds the ExoPlayer and its MediaSession (with the playback notification), publishes the
 * player's audio session and applies the gapless and equalizer settings to it.
 */
class PlaybackService : MediaSessionService() {
    private val scope = MainScope()
    private lateinit var player: ExoPlayer
    private lateinit var session: MediaSession
    private var equalizer: EqualizerController? = null
    /**
     * Holds the defaults until the first settings arrive from the store.
     */
    private var settings = Settings()
    /**
     * Set by the sleep command; it makes the next item end a real pause.
     */
    private var stopAtItemEnd = false

    private val listener = object : Player.Listener {
        override fun onEvents(player: Player, events: Player.Events) {
            val meta = player.mediaMetadata
            // Runs for every batch of player events, so the title, artist and play state stay
            // current.
            PlayerWidgetProvider.update(
                this@PlaybackService, meta.title?.toString().orEmpty(), meta.artist?.toString().orEmpty(), player.isPlaying,
            )
        }

        override fun onAudioSessionIdChanged(audioSessionId: Int) = attach(audioSessionId)

        override fun onPlayWhenReadyChanged(playWhenReady: Boolean, reason: Int) {
            // Only pauses that the player made itself at an item's end matter here.
            if (reason != Player.PLAY_WHEN_READY_CHANGE_REASON_END_OF_MEDIA_ITEM) return
            if (stopAtItemEnd) {
                // This is one-shot: clearing the flag and recomputing lets the gapless setting
                // govern the following items again.
                stopAtItemEnd = false
                pauseAtEnd()
            } else {
                // Without gapless playback the player stops at the end of each item: go on after that gap.
                scope.launch { player.play() }
            }
        }
    }

    /** Offers [SLEEP_AFTER_ITEM] (args: its own key, true or false) to the app's controller. */
    private val callback = object : MediaSession.Callback {
        override fun onConnect(session: MediaSession, controller: MediaSession.ControllerInfo) =
            MediaSession.ConnectionResult.AcceptedResultBuilder(session)
                .setAvailableSessionCommands(
                    MediaSession.ConnectionResult.DEFAULT_SESSION_COMMANDS.buildUpon()
                        .add(SessionCommand(SLEEP_AFTER_ITEM, Bundle.EMPTY)).build(),
                )
                .build()

        override fun onCustomCommand(
            session: MediaSession,
            controller: MediaSession.ControllerInfo,
            customCommand: SessionCommand,
            args: Bundle,
        ): ListenableFuture<SessionResult> {
            // Any custom command lands here; a missing key reads as false, which clears the
            // request.
            stopAtItemEnd = args.getBoolean(SLEEP_AFTER_ITEM)
            pauseAtEnd()
            return Futures.immediateFuture(SessionResult(SessionResult.RESULT_SUCCESS))
        }
    }

    override fun onCreate() {
        super.onCreate()
        val music = AudioAttributes.Builder().setUsage(C.USAGE_MEDIA).setContentType(C.AUDIO_CONTENT_TYPE_MUSIC).build()
        // Passing true lets the player handle audio focus itself.
        player = ExoPlayer.Builder(this).setAudioAttributes(music, true).build()
        session = MediaSession.Builder(this, player).setCallback(callback).build()
        player.addListener(listener)
        setMediaNotificationProvider(
            DefaultMediaNotificationProvider.Builder(this).setChannelName(R.string.playback_channel_name).build(),
        )
        // Setting a generated id fires onAudioSessionIdChanged on the listener added above, which
        // attaches the equalizer; an id that is already set is attached directly.
        if (player.audioSessionId == C.AUDIO_SESSION_ID_UNSET) {
            player.audioSessionId = (getSystemService(AUDIO_SERVICE) as AudioManager).generateAudioSessionId()
        } else {
            attach(player.audioSessionId)
        }
        scope.launch {
            SettingsStore(this@PlaybackService).settings.collect {
                settings = it
                // Each new settings value re-applies pause-at-end and the equalizer.
                pauseAtEnd()
                applyEqualizer()
            }
        }
    }

    override fun onGetSession(controllerInfo: MediaSession.ControllerInfo): MediaSession = session

    override fun onDestroy() {
        // Settings collection stops first, so nothing touches the player once it is released.
        scope.cancel()
        equalizer?.release()
        equalizer = null
        // Publishes 0, which equals C.AUDIO_SESSION_ID_UNSET, once the session is gone.
        AudioSessionHolder.audioSessionId.value = 0
        player.release()
        session.release()
        super.onDestroy()
    }

    private fun pauseAtEnd() {
        // E.g. gapless on with no sleep request gives false; gapless off gives true, and the
        // listener then resumes play after each item.
        player.pauseAtEndOfMediaItems = stopAtItemEnd || !settings.gaplessPlayback
    }

    /** Moves the equalizer onto audio session [id] and publishes it. */
    private fun attach(id: Int) {
        // The old equalizer is released before a new one is bound to the new session.
        equalizer?.release()
        equalizer = EqualizerController(id)
        applyEqualizer()
        AudioSessionHolder.audioSessionId.value = id
    }

    private fun applyEqualizer() {
        // Does nothing until an audio session has been attached.
        equalizer?.run {
            usePreset(settings.eqPreset)
            setEnabled(settings.eqEnabled)
        }
    }

    companion object {
        /** Pause when the current item ends (the sleep timer's "after this track"). */
        const val SLEEP_AFTER_ITEM = "com.quatetix.player.SLEEP_AFTER_ITEM"
    }
}

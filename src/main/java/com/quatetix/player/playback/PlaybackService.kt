package com.quatetix.player.playback

import android.media.AudioManager
import androidx.media3.common.AudioAttributes
import androidx.media3.common.C
import androidx.media3.common.Player
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.session.DefaultMediaNotificationProvider
import androidx.media3.session.MediaSession
import androidx.media3.session.MediaSessionService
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
    private var settings = Settings()

    private val listener = object : Player.Listener {
        override fun onEvents(player: Player, events: Player.Events) {
            val meta = player.mediaMetadata
            PlayerWidgetProvider.update(
                this@PlaybackService, meta.title?.toString().orEmpty(), meta.artist?.toString().orEmpty(), player.isPlaying,
            )
        }

        override fun onAudioSessionIdChanged(audioSessionId: Int) = attach(audioSessionId)

        override fun onPlayWhenReadyChanged(playWhenReady: Boolean, reason: Int) {
            // Without gapless playback the player stops at the end of each item: go on after that gap.
            if (reason == Player.PLAY_WHEN_READY_CHANGE_REASON_END_OF_MEDIA_ITEM) scope.launch { player.play() }
        }
    }

    override fun onCreate() {
        super.onCreate()
        val music = AudioAttributes.Builder().setUsage(C.USAGE_MEDIA).setContentType(C.AUDIO_CONTENT_TYPE_MUSIC).build()
        player = ExoPlayer.Builder(this).setAudioAttributes(music, true).build()
        session = MediaSession.Builder(this, player).build()
        player.addListener(listener)
        setMediaNotificationProvider(
            DefaultMediaNotificationProvider.Builder(this).setChannelName(R.string.playback_channel_name).build(),
        )
        if (player.audioSessionId == C.AUDIO_SESSION_ID_UNSET) {
            player.audioSessionId = (getSystemService(AUDIO_SERVICE) as AudioManager).generateAudioSessionId()
        } else {
            attach(player.audioSessionId)
        }
        scope.launch {
            SettingsStore(this@PlaybackService).settings.collect {
                settings = it
                player.pauseAtEndOfMediaItems = !it.gaplessPlayback
                applyEqualizer()
            }
        }
    }

    override fun onGetSession(controllerInfo: MediaSession.ControllerInfo): MediaSession = session

    override fun onDestroy() {
        scope.cancel()
        equalizer?.release()
        equalizer = null
        AudioSessionHolder.audioSessionId.value = 0
        player.release()
        session.release()
        super.onDestroy()
    }

    /** Moves the equalizer onto audio session [id] and publishes it. */
    private fun attach(id: Int) {
        equalizer?.release()
        equalizer = EqualizerController(id)
        applyEqualizer()
        AudioSessionHolder.audioSessionId.value = id
    }

    private fun applyEqualizer() {
        equalizer?.run {
            usePreset(settings.eqPreset)
            setEnabled(settings.eqEnabled)
        }
    }
}

/*
 * Builds one each of the repositories, stores and player connection at process start, exposes them
 * as properties only this class can set, and makes itself reachable through a static instance. It
 * then hooks the player connection's track-started callback so each started track id is recorded
 * in the history store on a background coroutine.
 */
package com.quatetix.player

import android.app.Application
import com.quatetix.player.data.HistoryStore
import com.quatetix.player.data.LyricsRepository
import com.quatetix.player.data.MediaRepository
import com.quatetix.player.data.PlaylistStore
import com.quatetix.player.data.RadioRepository
import com.quatetix.player.data.RadioStore
import com.quatetix.player.data.ResumeStore
import com.quatetix.player.data.SettingsStore
import com.quatetix.player.playback.PlayerConnection
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

class AuroraApp : Application() {
    lateinit var mediaRepository: MediaRepository
        private set
    lateinit var playlistStore: PlaylistStore
        private set
    lateinit var settingsStore: SettingsStore
        private set
    lateinit var playerConnection: PlayerConnection
        private set
    lateinit var radioRepository: RadioRepository
        private set
    lateinit var radioStore: RadioStore
        private set
    lateinit var historyStore: HistoryStore
        private set
    lateinit var resumeStore: ResumeStore
        private set
    lateinit var lyricsRepository: LyricsRepository
        private set

    /**
     * SupervisorJob keeps one failed history write from cancelling the scope, so later launches
     * still run; with no dispatcher given, launches use Dispatchers.Default.
     */
    private val scope = CoroutineScope(SupervisorJob())

    override fun onCreate() {
        super.onCreate()
        // Set before the stores are built, so code reached from their constructors can already
        // read the instance.
        instance = this
        mediaRepository = MediaRepository(this)
        playlistStore = PlaylistStore(this)
        settingsStore = SettingsStore(this)
        playerConnection = PlayerConnection(this)
        radioRepository = RadioRepository()
        radioStore = RadioStore(this)
        historyStore = HistoryStore(this)
        resumeStore = ResumeStore(this)
        lyricsRepository = LyricsRepository(this)
        // Record every started track in the play history
        playerConnection.onTrackStarted = { id ->
            scope.launch { historyStore.recordPlay(id) }
        }
    }

    companion object {
        /**
         * Reading this before onCreate runs throws UninitializedPropertyAccessException.
         */
        lateinit var instance: AuroraApp
            private set
    }
}

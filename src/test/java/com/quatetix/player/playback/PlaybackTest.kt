package com.quatetix.player.playback

import android.app.NotificationManager
import android.content.ComponentName
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.performClick
import androidx.media3.common.Player
import androidx.media3.session.MediaController
import androidx.media3.session.SessionToken
import com.quatetix.player.AuroraApp
import com.quatetix.player.R
import com.quatetix.player.audio.AudioSessionHolder
import java.io.File
import java.nio.file.Files
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import stubs.EqualizerDeviceShadow
import stubs.Host
import stubs.Wav

@RunWith(RobolectricTestRunner::class)
class PlaybackTest {
    @get:Rule val compose = createEmptyComposeRule()

    @After fun tearDown() = Host.shutdown()

    private val app get() = Host.app as AuroraApp
    private val player get() = app.playerConnection
    private val s get() = player.state.value
    private val dir = Files.createTempDirectory("media").toFile().also {
        Wav.write(File(it, "Nova/First Light/01 Amber.wav"), 5.0)
        Wav.write(File(it, "Nova/First Light/02 Breeze.wav"), 3.0)
        Wav.write(File(it, "Nova/First Light/03 Cinder.wav"), 1.5)
    }

    /** Starts the app and taps "Amber" in the songs list, which plays the list from there. */
    private fun launchAndPlay() = Host.launch(dir).also {
        Host.waitUntil { s.isConnected && compose.onAllNodesWithText("Amber").fetchSemanticsNodes().isNotEmpty() }
        compose.onAllNodesWithText("Amber").onFirst().performClick()
        Host.waitUntil { s.isPlaying && s.durationMs > 0 }
    }

    private fun titles() = player.queue().map { it.title }

    private fun plays() = runBlocking { app.historyStore.stats.first() }.associate { it.trackId to it.playCount }

    @Test
    fun playsAListWithNotificationTransportQueueAndHistory() {
        launchAndPlay()
        // The song plays in time: three seconds on, it still plays, three seconds further in.
        val start = player.controller!!.currentPosition
        Host.idle(3000)
        assertEquals(3000.0, (player.controller!!.currentPosition - start).toDouble(), 300.0)
        assertEquals(listOf("Amber", "Nova", 5000L, 3, 0, true), listOf(s.title, s.artist, s.durationMs, s.queueSize, s.currentIndex, s.isPlaying))
        val nm = app.getSystemService(NotificationManager::class.java)!!
        val posted = shadowOf(nm).allNotifications.single()
        assertEquals(app.getString(R.string.playback_channel_name), nm.getNotificationChannel(posted.channelId).name)

        player.skipToNext()
        Host.waitUntil { s.title == "Breeze" && s.currentIndex == 1 && s.durationMs == 3000L }
        player.skipToPrevious()
        Host.waitUntil { s.title == "Amber" && s.currentIndex == 0 && s.isPlaying }
        player.togglePlayPause()
        Host.waitUntil { !s.isPlaying }
        player.seekTo(1500)
        Host.waitUntil { s.positionMs == 1500L }
        player.toggleShuffle()
        player.setSpeed(1.5f)
        val modes = List(3) { player.cycleRepeat(); Host.idle(); s.repeatMode }
        assertEquals(listOf(Player.REPEAT_MODE_ALL, Player.REPEAT_MODE_ONE, Player.REPEAT_MODE_OFF), modes)
        assertTrue(s.shuffle && s.speed == 1.5f)

        player.moveQueueItem(0, 2)
        Host.waitUntil { titles() == listOf("Breeze", "Cinder", "Amber") && s.currentIndex == 2 }
        player.removeQueueItem(0)
        Host.waitUntil { titles() == listOf("Cinder", "Amber") && s.currentIndex == 1 && s.title == "Amber" }

        // Each track that starts is recorded once: play the rest of the queue through.
        Host.idle(500)
        runBlocking { app.historyStore.clear() }
        player.toggleShuffle()
        player.playQueueItem(0)
        Host.waitUntil { player.controller!!.playbackState == Player.STATE_ENDED && plays().size == 2 }
        val ids = runBlocking { app.mediaRepository.loadTracks() }.associate { it.title to it.id }
        Host.idle(500)
        assertEquals(mapOf(ids["Cinder"] to 1, ids["Amber"] to 1), plays())
    }

    @Test
    fun sleepTimerStopsAfterTheTrackOrTheMinutes() {
        launchAndPlay()
        player.sleepAfterCurrentTrack()
        assertTrue(s.sleepAfterCurrentTrack && s.sleepTimerActive)
        Host.waitUntil { !s.sleepAfterCurrentTrack }
        assertEquals(listOf("Amber", 0, false), listOf(s.title, s.currentIndex, player.controller!!.playWhenReady))

        player.togglePlayPause()
        Host.waitUntil { s.isPlaying }
        player.setSleepTimer(1)
        assertTrue(s.sleepTimerRemainingMs in 59_000..60_000)
        ShadowLooper.idleMainLooper(59, TimeUnit.SECONDS)
        Host.idle()
        assertTrue(player.controller!!.playWhenReady)
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS)
        Host.waitUntil { !s.isPlaying }
        assertFalse(player.controller!!.playWhenReady)
        assertEquals(0L, s.sleepTimerEndMs)
    }

    @Test
    fun serviceAppliesGaplessAndEqualizerSettings() {
        Host.launch(dir)
        Host.waitUntil { s.isConnected && compose.onAllNodesWithText("Amber").fetchSemanticsNodes().isNotEmpty() }
        val eq = EqualizerDeviceShadow.effectsOn(AudioSessionHolder.audioSessionId.value).last()
        assertFalse(eq.enabled)
        runBlocking {
            app.settingsStore.setEqEnabled(true)
            app.settingsStore.setEqPreset(1)
            app.settingsStore.setGapless(false)
        }
        Host.waitUntil { eq.enabled && eq.currentPreset == 1.toShort() }
        assertEquals(listOf<Short>(500, 300, -100, 300, 500), (0 until 5).map { eq.getBandLevel(it.toShort()) })

        // Without gapless playback the player stops at the item's end, then goes on to the next.
        val reasons = mutableListOf<Int>()
        player.controller!!.addListener(object : Player.Listener {
            override fun onPlayWhenReadyChanged(playWhenReady: Boolean, reason: Int) {
                reasons += reason
            }
        })
        compose.onAllNodesWithText("Amber").onFirst().performClick()
        Host.waitUntil { s.currentIndex >= 1 && s.isPlaying }
        assertTrue(Player.PLAY_WHEN_READY_CHANGE_REASON_END_OF_MEDIA_ITEM in reasons)
    }

    @Test
    fun resumesTheLastQueueOnTheNextStartAndKeepsAQueueTheServiceHolds() {
        val scenario = launchAndPlay()
        player.skipToNext()
        Host.waitUntil { s.currentIndex == 1 && s.isPlaying }
        player.togglePlayPause()
        Host.waitUntil { !s.isPlaying }
        Host.idle(300)
        player.seekTo(400)
        Host.waitUntil { s.positionMs == 400L }
        // Left as Back leaves it: the activity stops and is destroyed back to back.
        scenario.close()
        Host.waitUntil { runBlocking { app.resumeStore.load() }?.index == 1 }
        Host.stop()

        val again = Host.launch(dir)
        Host.waitUntil { s.queueSize == 3 && s.currentIndex == 1 }
        Host.idle(500)
        assertEquals(listOf("Amber", "Breeze", "Cinder"), titles())
        assertEquals(listOf("Breeze", 400L, false), listOf(s.title, s.positionMs, s.isPlaying))

        // While the app is closed another controller of the session moves on; reopening keeps that.
        again.close()
        val other = MediaController.Builder(app, SessionToken(app, ComponentName(app, PlaybackService::class.java))).buildAsync()
        Host.waitUntil { other.isDone }
        other.get().seekToNext()
        Host.relaunch()
        Host.waitUntil { s.isConnected && compose.onAllNodesWithText("Amber").fetchSemanticsNodes().isNotEmpty() }
        Host.idle(1000)
        assertEquals(listOf("Cinder", 2, 0L), listOf(s.title, s.currentIndex, s.positionMs))
    }
}

package com.quatetix.player.ui

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isSelected
import androidx.compose.ui.test.click
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.performTouchInput
import com.quatetix.player.audio.AudioSessionHolder
import java.io.File
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Test
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import stubs.EqualizerDeviceShadow
import stubs.Host
import stubs.Wav

@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class PartyLightsTest : UiDriver() {
    @Test
    fun equalizerPersistsAndPartyLightsDrawsAndHidesItsControls() {
        // Hum and Whistle follow Groove in the album, so each press of Next moves to a tone of a
        // known pitch.
        Wav.write(File(dir, "Nova/Dawn/02 Hum.wav"), 30.0, 110.0)
        Wav.write(File(dir, "Nova/Dawn/03 Whistle.wav"), 30.0, 2000.0)
        val scenario = launch("Nova/Dawn/01 Groove.wav" to 60.0)
        compose.mainClock.advanceTimeBy(20L * 24 * 60 * 60 * 1000) // the device has been up for 20 days
        fun shot(): Bitmap {
            lateinit var shot: Bitmap
            scenario.onActivity { shot = BitmapFactory.decodeFile(Host.screenshot(it, File("target/party-lights.png")).path) }
            return shot
        }
        tap("Groove")
        // Navigation starts only once the player holds a track, because the session's effects need
        // an audio session to attach to.
        Host.waitUntil { player.currentMediaId != null }
        compose.onAllNodes(hasText("Nova") and hasClickAction()).onLast().performClick()
        press("Equalizer")
        await(hasText("Rock"))
        for (band in listOf("60 Hz", "230 Hz", "910 Hz", "3600 Hz", "14000 Hz")) await(hasText(band))
        // Each click flips the switch, so the states go on, off, on; each preset is an index into
        // the names, so the last pass leaves Pop selected and enabled.
        for ((on, preset) in listOf(true to 1, false to 0, true to 3)) {
            compose.onNode(isToggleable()).performClick()
            tap(listOf("Normal", "Rock", "Jazz", "Pop")[preset])
            Host.waitUntil { runBlocking { app.settingsStore.settings.first() }.run { eqEnabled == on && eqPreset == preset } }
        }
        // Reopened, the screen reads the session's equalizer; a band moved there is what the service's effect plays.
        press("Back")
        press("Equalizer")
        val sliders = SemanticsMatcher.keyIsDefined(SemanticsProperties.ProgressBarRangeInfo)
        Host.waitUntil { compose.onAllNodes(sliders).fetchSemanticsNodes().map { it.config[SemanticsProperties.ProgressBarRangeInfo].current } == listOf(-100f, 200f, 500f, 100f, -200f) }
        compose.onAllNodes(sliders)[2].performSemanticsAction(SemanticsActions.SetProgress) { it(900f) }
        press("Back")
        compose.waitForIdle() // the screen leaves and releases its own effect
        // single() needs exactly one live effect on the session, which holds only once the screen
        // has released its own.
        assertEquals(900.toShort(), EqualizerDeviceShadow.effectsOn(AudioSessionHolder.audioSessionId.value).single().getBandLevel(2))
        await(hasContentDescription("Party lights"))

        // The show animates every frame: the test drives the clock itself.
        compose.mainClock.autoAdvance = false
        press("Party lights")
        compose.mainClock.advanceTimeBy(2000)
        await(hasText("Color pulse • tap the mic icon for audio reaction"))
        shot().let {
            // The screen is 720 by 1280 pixels at xhdpi, so y 640 is the middle row: x 5 sits at
            // the left edge and x 360 at the centre.
            assertNotEquals(0xFF000000.toInt(), it.getPixel(5, 640))
            assertNotEquals(it.getPixel(5, 640), it.getPixel(360, 640))
        }
        // Frames 32 ms apart each move the show on, though the device has been up for days.
        assertEquals(4, List(4) { compose.mainClock.advanceTimeBy(32); shot().getPixel(5, 640) }.distinct().size)
        tap("Strobe")
        compose.mainClock.advanceTimeBy(500)
        await(hasText("Strobe") and isSelected())
        await(hasText("Strobe • tap the mic icon for audio reaction"))
        press("Auto-cycle off")
        compose.mainClock.advanceTimeBy(500)
        await(hasContentDescription("Auto-cycle on"))
        press("Next")
        Host.waitUntil { player.title == "Hum" && ctl.isPlaying }
        press("Allow microphone")
        scenario.onActivity { Host.answerPermissions(it, true) }
        compose.mainClock.advanceTimeBy(500)
        await(hasText("audio reactive", substring = true))
        // The lights follow what plays: Hum's 110 Hz lifts the lower bands' bars, Whistle's 2 kHz the upper ones'.
        fun litLowerAndUpperBars() = IntArray(2).also { lit ->
            compose.mainClock.advanceTimeBy(100)
            shot().let { frame ->
                for (band in 0 until 12) for (y in frame.height / 4 until frame.height * 3 / 4) {
                    // The twelve bars are sampled at their centre columns, width times (2b + 1) /
                    // 24, which gives x 30 for bar 0 on a 720-pixel frame. Bars 0 to 5 count
                    // toward lit[0] and bars 6 to 11 toward lit[1].
                    if (frame.getPixel(frame.width * (2 * band + 1) / 24, y) != 0xFF000000.toInt()) lit[band / 6]++
                }
            }
        }
        tap("Spectrum")
        Host.waitUntil { litLowerAndUpperBars().let { it[0] > it[1] } }
        press("Next")
        Host.waitUntil { litLowerAndUpperBars().let { it[1] > it[0] } }
        // After a second of playback the upper bars must still lead, so the check at 105 was no
        // passing frame.
        Host.idle(1000)
        assert(litLowerAndUpperBars().let { it[1] > it[0] })
        press("Pause")
        Host.waitUntil { !ctl.playWhenReady }
        // With playback paused, a tap and two quiet seconds let the controls hide, and the mode
        // names leave the screen.
        compose.onRoot().performTouchInput { click(center) }
        compose.mainClock.advanceTimeBy(2000)
        Host.waitUntil { gone(hasText("Spectrum")) }
    }
}

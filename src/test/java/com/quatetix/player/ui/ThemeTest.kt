/*
 * Draws the app with dynamic colour off, first in the light theme and then in the dark one. It
 * screenshots the window each time and compares one pixel: dark must give one fixed colour and
 * light a different one.
 */
package com.quatetix.player.ui

import android.graphics.BitmapFactory
import com.quatetix.player.ui.theme.ThemeMode
import java.io.File
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Test
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import stubs.Host

@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class ThemeTest : UiDriver() {
    @Test
    fun lightAndDarkThemesPaintTheirOwnBackground() {
        val scenario = launch("Nova/Dawn/01 Light.wav" to 0.5)
        fun background(mode: ThemeMode): Int {
            runBlocking { app.settingsStore.setDynamicColor(false); app.settingsStore.setThemeMode(mode) }
            // Gives the store's change time to reach the UI before the window is drawn.
            Host.idle(500)
            compose.waitForIdle()
            var px = 0
            // At 360x640 dp and xhdpi the window is 720x1280 px, so this pixel is on the
            // horizontal centre, below the middle.
            scenario.onActivity { px = BitmapFactory.decodeFile(Host.screenshot(it, File("target/theme-$mode.png")).path).getPixel(360, 800) }
            return px
        }
        val light = background(ThemeMode.LIGHT)
        assertEquals(0xFF101726.toInt(), background(ThemeMode.DARK))
        assertNotEquals(0xFF101726.toInt(), light)
        runBlocking { app.settingsStore.setThemeMode(ThemeMode.SYSTEM); app.settingsStore.setDynamicColor(true) } // the store outlives the test
    }
}

/*
 * Checks that tapping each of the four settings saves it at once. The saved values must still show
 * after the activity is closed and the app is relaunched in the same process. The equalizer screen
 * must also open from settings.
 */
package com.quatetix.player.ui

import androidx.compose.ui.test.assertIsOff
import androidx.compose.ui.test.assertIsOn
import androidx.compose.ui.test.assertIsSelected
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.onNodeWithText
import com.quatetix.player.data.Settings
import com.quatetix.player.ui.theme.ThemeMode
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Test
import stubs.Host

class SettingsTest : AppDriver() {
    /**
     * The store state the four taps must leave behind.
     */
    private val changed = Settings(ThemeMode.DARK, dynamicColor = false, gaplessPlayback = false, eqEnabled = true)

    private fun assertShown() {
        compose.onNodeWithText("Dark").assertIsSelected()
        compose.onNodeWithText("Dynamic colour").assertIsOff()
        compose.onNodeWithText("Gapless playback").assertIsOff()
        compose.onNodeWithText("Equalizer").assertIsOn()
    }

    @Test
    fun eachSettingTogglesAtOnceAndSurvivesARestart() {
        val first = launchLibrary()
        tap("Settings")
        for (t in listOf("Dark", "Dynamic colour", "Gapless playback", "Equalizer")) tap(t)
        // Polls the store rather than the screen, so the restart below begins only after the
        // writes are saved.
        Host.waitUntil { runBlocking { app.settingsStore.settings.first() } == changed }
        Host.idle()
        assertShown()
        first.close()
        Host.relaunch()
        tap("Settings")
        assertShown()
        tap("Open equalizer")
        await(hasContentDescription("Back"))
    }
}

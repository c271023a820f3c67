/*
 * Checks the home-screen player widget against the running app. It launches the app on two songs
 * and creates a widget through Robolectric's AppWidgetManager shadow. A song is started from the
 * app's list. The test then reads the widget's title and artist views and taps its play/pause,
 * next and previous buttons, each time waiting for the player state or the widget text to follow.
 */
package com.quatetix.player.widget

import android.appwidget.AppWidgetManager
import android.widget.TextView
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.performClick
import com.quatetix.player.AuroraApp
import com.quatetix.player.R
import java.io.File
import java.nio.file.Files
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import stubs.Host
import stubs.Wav

@RunWith(RobolectricTestRunner::class)
class WidgetTest {
    @get:Rule val compose = createEmptyComposeRule()

    @After fun tearDown() = Host.shutdown()

    @Test
    fun widgetShowsWhatPlaysAndItsButtonsControlIt() {
        val dir = Files.createTempDirectory("media").toFile()
        // Amber lasts 30 s so that it cannot end on its own while play/pause is being tested.
        Wav.write(File(dir, "Nova/First Light/01 Amber.wav"), 30.0)
        Wav.write(File(dir, "Kite/Paper Sky/01 Breeze.wav"), 1.0)
        Host.launch(dir)
        val s = (Host.app as AuroraApp).playerConnection.state
        val widgets = shadowOf(AppWidgetManager.getInstance(Host.app))
        val id = widgets.createWidget(PlayerWidgetProvider::class.java, R.layout.widget_player)
        // Looks the widget's view up anew on every call rather than holding one.
        fun text(view: Int) = widgets.getViewFor(id).findViewById<TextView>(view)!!.text.toString()
        fun tap(view: Int) = widgets.getViewFor(id).findViewById<android.view.View>(view)!!.performClick()

        // Waits for both the player connection and the scanned song list before tapping.
        Host.waitUntil { s.value.isConnected && compose.onAllNodesWithText("Amber").fetchSemanticsNodes().isNotEmpty() }
        // The songs list is by title: Amber, then Breeze.
        compose.onAllNodesWithText("Amber").onFirst().performClick()
        Host.waitUntil { s.value.isPlaying && text(R.id.widget_title) == "Amber" }
        assertEquals("Nova", text(R.id.widget_artist))

        tap(R.id.widget_play_pause)
        Host.waitUntil { !s.value.isPlaying }
        tap(R.id.widget_play_pause)
        Host.waitUntil { s.value.isPlaying }
        tap(R.id.widget_next)
        Host.waitUntil { text(R.id.widget_title) == "Breeze" && text(R.id.widget_artist) == "Kite" }
        tap(R.id.widget_previous)
        Host.waitUntil { text(R.id.widget_title) == "Amber" }
    }
}

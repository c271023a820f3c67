/*
 * Holds AppDriver, the base the UI tests extend, and a search test built on it. AppDriver launches
 * the app through Host on a fresh temp folder holding two WAV songs in Artist/Album folders and a
 * 64-byte MP4, then waits for the first song to show. Its helpers tap, type, wait for nodes or
 * check that they are absent, while Host steps the paused looper. SearchTest checks that a
 * case-blind query lists only matching songs and albums, that a blank query shows nothing, and
 * that results can be favourited and played and an album opened.
 */
package com.quatetix.player.ui

import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextReplacement
import com.quatetix.player.AuroraApp
import java.io.File
import java.nio.file.Files
import org.junit.After
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stubs.Host
import stubs.Wav

/** Drives the app as a user: starts it on two songs in two albums and a video, then taps and types. */
@RunWith(RobolectricTestRunner::class)
abstract class AppDriver {
    /**
     * An empty rule: Host launches the activity, not the rule, so each test must call
     * launchLibrary first.
     */
    @get:Rule val compose = createEmptyComposeRule()
    val app get() = Host.app as AuroraApp

    @After fun tearDown() = Host.shutdown()

    /**
     * Returns the launched scenario so that a test can close it and relaunch.
     */
    fun launchLibrary() = Host.launch(Files.createTempDirectory("media").toFile().also {
        Wav.write(File(it, "Nova/Dawn Sessions/01 Dawn Chorus.wav"), 0.5)
        Wav.write(File(it, "Kestrel/Northbound/01 Open Road.wav"), 0.5)
        File(it, "Clips/Harbour.mp4").apply { parentFile!!.mkdirs() }.writeBytes(ByteArray(64))
    }).also { await(hasText("Dawn Chorus")) }

    /**
     * Fails only through Host.waitUntil's timeout, 20 s of clock time by default.
     */
    fun await(m: SemanticsMatcher) = Host.waitUntil { compose.onAllNodes(m).fetchSemanticsNodes().isNotEmpty() }
    /**
     * Checks once, with no waiting, so callers idle first when an absence must settle.
     */
    fun gone(m: SemanticsMatcher) = compose.onAllNodes(m).fetchSemanticsNodes().isEmpty()
    /**
     * Only clickable nodes with exactly this text count, and the first is taken when several
     * match.
     */
    fun tap(text: String) = compose.onAllNodes(hasText(text) and hasClickAction()).onFirst().performClick()
    /**
     * Replaces the text of the one editable field; this fails if none or several fields are on
     * screen.
     */
    fun type(text: String) = compose.onNode(hasSetTextAction()).performTextReplacement(text)
}

class SearchTest : AppDriver() {
    @Test
    fun searchListsSongsAndAlbumsPlaysAndOpens() {
        launchLibrary()
        compose.onNodeWithContentDescription("Search").performClick()
        type("DAWN")
        await(hasText("Songs"))
        compose.onNodeWithText("Albums").assertExists()
        compose.onNodeWithText("Dawn Sessions").assertExists()
        assert(gone(hasText("Open Road")) && gone(hasText("Artists")))
        type("  ")
        // Idles rather than awaiting, since the check that follows is that the results disappear.
        Host.idle()
        assert(gone(hasText("Dawn Chorus")) && gone(hasText("Songs")))
        type("dawn")
        compose.onNodeWithContentDescription("Favourite").performClick()
        await(hasContentDescription("Unfavourite")) // read from the Favourites playlist
        tap("Dawn Chorus")
        Host.waitUntil { app.playerConnection.state.value.run { isPlaying && title == "Dawn Chorus" } }
        tap("Dawn Sessions")
        Host.idle(1000)
        assert(gone(hasSetTextAction()) && gone(hasText("Albums")))
    }
}

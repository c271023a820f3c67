package com.quatetix.player.ui

import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import com.quatetix.player.AuroraApp
import java.io.File
import java.nio.file.Files
import org.junit.After
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import stubs.Host
import stubs.Wav

/** Starts the app on WAVs at the given paths (seconds each) and taps through it as a user. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h1600dp")
abstract class UiDriver {
    @get:Rule val compose = createEmptyComposeRule()
    val app get() = Host.app as AuroraApp
    val player get() = app.playerConnection.state.value
    val ctl get() = app.playerConnection.controller!!

    @After fun tearDown() = Host.shutdown()

    val dir: File = Files.createTempDirectory("m").toFile()

    fun launch(vararg files: Pair<String, Double>) = run {
        files.forEachIndexed { i, (f, s) -> Wav.write(File(dir, f), s).setLastModified(1_000_000_000_000L + i * 10_000_000L) }
        Host.launch(dir).also { await(hasText(files[0].first.substringAfterLast('/').drop(3).removeSuffix(".wav"))) }
    }

    fun await(m: SemanticsMatcher) = Host.waitUntil { compose.onAllNodes(m).fetchSemanticsNodes().isNotEmpty() }
    fun gone(m: SemanticsMatcher) = compose.onAllNodes(m).fetchSemanticsNodes().isEmpty()
    fun tap(m: SemanticsMatcher) {
        await(m and hasClickAction())
        compose.onAllNodes(m and hasClickAction()).onFirst().apply { runCatching { performScrollTo() } }.performClick()
        Host.idle(300)
    }
    fun tap(text: String) = tap(hasText(text))
    fun press(desc: String) = tap(hasContentDescription(desc))
}

class MusicTest : UiDriver() {
    /** The first letters of the listed titles, top to bottom. */
    private fun order() = listOf("Apple", "Banana", "Cherry").filter { !gone(hasText(it)) }
        .sortedBy { compose.onAllNodes(hasText(it)).onFirst().fetchSemanticsNode().boundsInRoot.top }
        .joinToString("") { it.take(1) }

    @Test
    fun songsSortLibraryTabsOpenTheirTracksAndHistoryFillsAndClears() {
        launch("Zed/Alpha/02 Apple.wav" to 10.0, "Amy/Zulu/01 Banana.wav" to 30.0, "Zed/Alpha/01 Cherry.wav" to 20.0)
        val orders = mapOf("Title" to "ABC", "Artist" to "B(AC|CA)", "Album" to "(AC|CA)B", "Duration" to "ACB", "Date added" to "CBA")
        for ((label, expected) in orders) {
            tap(hasText("Sort by", substring = true))
            tap(label)
            Host.waitUntil { order().matches(Regex(expected)) }
        }
        tap("Albums")
        await(hasText("Zulu"))
        tap("Alpha")
        await(hasText("Play all"))
        Host.waitUntil { order() == "CA" }
        press("Back")
        tap("Artists")
        tap("Amy")
        await(hasText("Banana"))
        assert(gone(hasText("Apple")) && gone(hasText("Cherry")))
        press("Back")
        tap("Folders")
        await(hasText("2 songs"))
        tap("Zulu")
        await(hasText("Banana"))
        assert(gone(hasText("Apple")))
        press("Back")

        // Sorted by date added, Apple plays last; Banana plays on into Apple.
        tap("Songs")
        tap("Apple")
        tap("Most played")
        await(hasText("1 plays"))
        tap("Songs")
        tap("Banana")
        tap("Most played")
        await(hasText("2 plays"))
        await(hasText("1 plays"))
        tap("Recent")
        Host.waitUntil { order() == "AB" }
        tap("Clear history")
        Host.waitUntil { gone(hasText("Banana")) }
        tap("Most played")
        assert(gone(hasText("1 plays")) && gone(hasText("2 plays")))
        tap("Songs")
        ctl.pause()
        tap("Shuffle")
        Host.waitUntil { player.shuffle && ctl.playWhenReady }
    }
}

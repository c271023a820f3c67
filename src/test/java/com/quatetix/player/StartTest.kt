package com.quatetix.player

import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import java.io.File
import java.nio.file.Files
import org.junit.After
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stubs.Host
import stubs.Wav

@RunWith(RobolectricTestRunner::class)
class StartTest {
    @get:Rule val compose = createEmptyComposeRule()

    @After fun tearDown() = Host.shutdown()

    @Test
    fun deniedAccessShowsThePromptAndGrantingLoadsTheLibrary() {
        val dir = Files.createTempDirectory("media").toFile()
        Wav.write(File(dir, "Nova/First Light/01 Dawn Chorus.wav"), 1.0)
        val scenario = Host.launch(dir, grant = false)
        scenario.onActivity { Host.answerPermissions(it, false) }
        Host.idle()
        compose.onNodeWithText("Grant access").performClick()
        scenario.onActivity { Host.answerPermissions(it, true) }
        Host.waitUntil { compose.onAllNodes(hasText("Dawn Chorus")).fetchSemanticsNodes().isNotEmpty() }
        for (tab in listOf("Music", "Videos", "Radio", "Playlists", "Settings")) compose.onAllNodesWithText(tab).onFirst().assertExists()
    }
}

/*
 * Opens the Videos tab and waits for a 0:00 duration. It then taps the clip and checks that a
 * "video:" media id plays and that the list gives way to the video screen.
 */
package com.quatetix.player.ui

import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasText
import org.junit.Test
import stubs.Host

class VideoTest : AppDriver() {
    @Test
    fun tappedVideoPlaysOnTheVideoScreen() {
        launchLibrary()
        tap("Videos")
        await(hasText("0:00"))
        tap("Harbour")
        Host.waitUntil { app.playerConnection.state.value.currentMediaId?.startsWith("video:") == true }
        await(hasContentDescription("Back"))
        assert(gone(hasText("Videos")) && gone(hasText("0:00")))
    }
}

/*
 * Walks one playlist through its whole life in the running app. It is created, and a blank name
 * leaves Create disabled. It is then renamed, given a track from a music search result's More
 * menu, played, emptied and deleted, while the Favourites playlist stays present throughout. Steps
 * go through AppDriver's tap, type and await helpers, and where the screen gives no signal the
 * test polls the app's playlist store or player state instead.
 */
package com.quatetix.player.ui

import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import org.junit.Test
import stubs.Host

class PlaylistTest : AppDriver() {
    @Test
    fun playlistIsCreatedRenamedFilledPlayedEmptiedAndDeleted() {
        launchLibrary()
        tap("Playlists")
        compose.onNodeWithContentDescription("New playlist").performClick()
        type(" ")
        compose.onNodeWithText("Create").assertIsNotEnabled()
        type("Mix")
        tap("Create")
        await(hasText("Mix"))
        compose.onNodeWithText("Favourites").assertExists()
        compose.onNodeWithContentDescription("Rename").performClick()
        type("Road trip")
        tap("Rename")
        await(hasText("Road trip"))
        // filled from a found track's add menu
        tap("Music")
        compose.onNodeWithContentDescription("Search").performClick()
        type("road")
        compose.onNodeWithContentDescription("More").performClick()
        tap("Road trip")
        // Waits on the store itself: the second playlist must hold exactly one track before the
        // test leaves search.
        Host.waitUntil { app.playlistStore.playlists.value[1].trackIds.size == 1 }
        compose.onNodeWithContentDescription("Back").performClick()
        tap("Playlists")
        await(hasText("1 songs"))
        tap("Road trip")
        tap("Open Road")
        Host.waitUntil { app.playerConnection.state.value.run { isPlaying && title == "Open Road" } }
        compose.onNodeWithContentDescription("Remove").performClick()
        compose.onNodeWithContentDescription("Back").performClick()
        await(hasText("0 songs"))
        compose.onNodeWithContentDescription("Delete").performClick()
        // Idles a fixed second instead of awaiting, because what is checked next is an absence,
        // which no wait can detect.
        Host.idle(1000)
        assert(gone(hasText("Road trip")) && gone(hasContentDescription("Delete")))
        compose.onNodeWithText("Favourites").assertExists()
    }
}

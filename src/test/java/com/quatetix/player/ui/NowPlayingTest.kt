package com.quatetix.player.ui

import android.app.Activity
import android.content.Intent
import android.net.Uri
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isSelected
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.unit.dp
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import stubs.Host

class NowPlayingTest : UiDriver() {
    /** Plays the album from its first song and opens Now Playing from the mini player. */
    private fun open(vararg titles: String) = launch(*titles.mapIndexed { i, t -> "Nova/Dawn/0${i + 1} $t.wav" to 30.0 }.toTypedArray()).also {
        tap(titles[0])
        Host.waitUntil { player.currentMediaId != null }
        compose.onAllNodes(hasText("Nova") and hasClickAction()).onLast().performClick()
        await(hasContentDescription("Shuffle off"))
    }

    @Test
    fun controlsChangeThePlayersState() {
        open("First", "Second")
        for (playing in listOf(false, true, false)) {
            press(if (playing) "Play" else "Pause")
            Host.waitUntil { ctl.playWhenReady == playing }
        }
        val index = player.currentIndex
        press("Next")
        Host.waitUntil { player.currentIndex == 1 - index }
        press("Previous")
        Host.waitUntil { player.currentIndex == index }
        press("Shuffle off")
        await(hasContentDescription("Shuffle on"))
        press("Repeat off")
        await(hasContentDescription("Repeat all"))
        press("Repeat all")
        await(hasContentDescription("Repeat one"))
        tap("1.5x")
        Host.waitUntil { player.run { shuffle && repeatMode == 1 && speed == 1.5f } }
        val id = player.currentTrackId!!
        press("Save to playlist")
        tap("Favourites")
        await(hasContentDescription("Unlike"))
        assertEquals("Added to playlist", ShadowToast.getTextOfLatestToast())
        press("Unlike")
        press("Dislike")
        await(hasContentDescription("Like"))
        await(hasContentDescription("Remove dislike"))
        assert(!app.playlistStore.isFavorite(id) && id in app.playlistStore.disliked.value)
        press("Sleep timer")
        tap("15 minutes")
        await(hasText("14:59"))
        press("Sleep timer")
        tap("End of track")
        Host.waitUntil { player.sleepAfterCurrentTrack && player.sleepTimerEndMs == 0L }
        press("Sleep timer")
        tap("Cancel")
        Host.waitUntil { !player.sleepTimerActive && gone(hasText("End of track")) }
    }

    @Test
    fun sidecarLyricsFollowTheSongAndAnImportReplacesThem() {
        File(dir, "Nova/Dawn/01 First.lrc").apply { parentFile!!.mkdirs() }.writeText("[00:00.00]Line one\n[00:10.00]Line two\n")
        val scenario = open("First")
        // Paused, then sought through the seek bar: each position highlights its line.
        Host.waitUntil { if (ctl.playWhenReady) tap(hasContentDescription("Play") or hasContentDescription("Pause")); !ctl.playWhenReady }
        for ((ms, line) in listOf(5_000f to "Line one", 12_000f to "Line two")) {
            compose.onNode(SemanticsMatcher.keyIsDefined(SemanticsProperties.ProgressBarRangeInfo))
                .performSemanticsAction(SemanticsActions.SetProgress) { it(ms) }
            await(hasText(line) and isSelected())
            assertEquals(1, compose.onAllNodes(isSelected() and hasText("Line", substring = true)).fetchSemanticsNodes().size)
        }
        val picked = File(dir, "picked.lrc").apply { writeText("[00:00.00]Imported words\n") }
        tap("Import lyrics")
        scenario.onActivity {
            val a = shadowOf(it)
            a.receiveResult(a.nextStartedActivityForResult.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(picked)))
        }
        await(hasText("Imported words"))
        assert(gone(hasText("Line two")))
    }

    @Test
    fun queuePlaysRemovesAndReorders() {
        open("First", "Second", "Third")
        press("Queue")
        tap("Third")
        Host.waitUntil { player.title == "Third" && player.currentIndex == 2 }
        compose.onAllNodes(hasContentDescription("Remove from queue")).onFirst().performClick()
        Host.waitUntil { gone(hasText("First")) }
        val handle = compose.onAllNodes(hasContentDescription("Reorder"), useUnmergedTree = true).onFirst()
        handle.performTouchInput { down(center) }
        compose.mainClock.advanceTimeBy(1000)
        handle.performTouchInput { moveBy(Offset(0f, 60.dp.toPx())); up() }
        Host.waitUntil { app.playerConnection.queue().map { it.title } == listOf("Third", "Second") && player.currentIndex == 0 }
    }
}

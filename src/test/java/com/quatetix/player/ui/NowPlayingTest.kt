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
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast
import stubs.Host

@Config(qualifiers = "w400dp-h1600dp")
class NowPlayingTest : UiDriver() {
    /** Plays the album from its first song and opens Now Playing from the mini player. */
    private fun open(vararg titles: String) = launch(*titles.mapIndexed { i, t -> "Nova/Dawn/0${i + 1} $t.wav" to 30.0 }.toTypedArray()).also {
        tap(titles[0])
        Host.waitUntil { player.isPlaying }
        compose.onAllNodes(hasText(titles[0]) and hasClickAction()).onLast().performClick()
        await(hasContentDescription("Shuffle off"))
    }

    @Test
    fun controlsChangeThePlayersState() {
        open("First", "Second")
        press("Pause")
        Host.waitUntil { !player.isPlaying }
        press("Play")
        Host.waitUntil { player.isPlaying }
        press("Next")
        Host.waitUntil { player.title == "Second" }
        press("Shuffle off")
        await(hasContentDescription("Shuffle on"))
        press("Repeat off")
        await(hasContentDescription("Repeat all"))
        press("Repeat all")
        await(hasContentDescription("Repeat one"))
        tap("1.5x")
        Host.waitUntil { player.run { shuffle && repeatMode == 1 && speed == 1.5f } }
        press("Like")
        press("Dislike")
        await(hasContentDescription("Unlike"))
        await(hasContentDescription("Remove dislike"))
        val id = player.currentTrackId!!
        assert(app.playlistStore.isFavorite(id) && id in app.playlistStore.disliked.value)
        runBlocking { app.playlistStore.create("Road") }
        press("Save to playlist")
        tap("Road")
        Host.waitUntil { app.playlistStore.playlists.value.any { it.name == "Road" && id in it.trackIds } }
        assertEquals("Added to playlist", ShadowToast.getTextOfLatestToast())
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
        await(hasText("Line one") and isSelected())
        press("Pause")
        compose.onNode(SemanticsMatcher.keyIsDefined(SemanticsProperties.ProgressBarRangeInfo))
            .performSemanticsAction(SemanticsActions.SetProgress) { it(12_000f) }
        await(hasText("Line two") and isSelected())
        assert(gone(hasText("Line one") and isSelected()))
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
        compose.onAllNodes(hasContentDescription("Reorder")).onFirst().performTouchInput {
            down(center)
            advanceEventTime(1000)
            moveBy(Offset(0f, 60.dp.toPx()))
            up()
        }
        Host.waitUntil { app.playerConnection.queue().map { it.title } == listOf("Third", "Second") }
        assertEquals(0, player.currentIndex)
    }
}

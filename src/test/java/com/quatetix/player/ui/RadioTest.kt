package com.quatetix.player.ui

import androidx.activity.ComponentActivity
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.performClick
import androidx.lifecycle.ViewModelProvider
import org.junit.Test
import org.robolectric.annotation.Config
import stubs.Host

@Config(qualifiers = "w480dp-h1200dp")
class RadioTest : AppDriver() {
    @Test
    fun stationsAreFoundFilteredPlayedKeptAndFailWithoutTheDirectory() {
        val first = launchLibrary()
        tap("Radio")
        await(hasText("Aurora Pop FM")) // top by votes
        type("jazz")
        Host.idle(500) // the search waits for typing to pause
        await(hasText("Jazz Cafe Radio"))
        assert(gone(hasText("Aurora Pop FM")) && gone(hasText("Blue Note Lounge")))
        tap("Rock")
        await(hasText("Metal Forge"))
        assert(gone(hasText("Jazz Cafe Radio")) && gone(hasText("Aurora Pop FM")))
        // Typed while Rock still loads: the load it cancels shows no error and clears no station.
        first.onActivity { ViewModelProvider(it as ComponentActivity)[RadioViewModel::class.java].run { selectGenre("rock"); onQueryChange("metal") } }
        Thread.sleep(300) // the cancelled request is answered
        Host.idle(100) // typing has not yet paused
        assert(gone(hasText("Could not reach the radio directory", substring = true)) && !gone(hasText("Metal Forge")))
        tap("Metal Forge")
        Host.waitUntil { app.playerConnection.state.value.run { isPlaying && currentStationUuid != null && title == "Metal Forge" } }
        await(hasContentDescription("Playing"))
        await(hasText("Recent"))
        compose.onAllNodes(hasContentDescription("Favourite")).onFirst().performClick() // the Recent row
        await(hasText("Favourites"))
        tap("Clear")
        Host.waitUntil { gone(hasText("Recent")) }
        tap("Playlists") // only the mini player names the station here
        await(hasText("Metal Forge"))
        assert(app.playerConnection.state.value.isPlaying) // the station plays on
        first.close()
        Host.relaunch()
        tap("Radio")
        await(hasText("Favourites"))
        await(hasContentDescription("Unfavourite"))
        Host.radio?.stop()
        tap("Jazz")
        await(hasText("Could not reach the radio directory", substring = true))
        assert(gone(hasText("Jazz Cafe Radio")))
    }
}

package com.quatetix.player.data

import com.quatetix.player.AuroraApp
import java.nio.file.Files
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stubs.Host

@RunWith(RobolectricTestRunner::class)
class RadioRepositoryTest {
    @After fun tearDown() = Host.shutdown()

    @Test
    fun filtersThroughTheDirectoryAndThrowsWhenItIsDown(): Unit = runBlocking {
        Host.launch(Files.createTempDirectory("media").toFile())
        val repo = (Host.app as AuroraApp).radioRepository
        assertEquals(listOf("Blue Note Lounge", "Jazz Cafe Radio", "Smooth Sax"), repo.stationsByTag("jazz").map { it.name })
        assertEquals(listOf("Northern Rock 101"), repo.stationsByTag("classic rock").map { it.name })
        assertEquals(listOf("Garage Rock Nation", "Northern Rock 101"), repo.searchStations("ROCK").map { it.name })
        assertEquals(listOf("Blue Note Lounge"), repo.searchStations("blue note").map { it.name })
        assertTrue(repo.topStations()[0].url.startsWith(Host.radio!!.baseUrl + "/stream/"))
        Host.radio!!.stop()
        assertTrue(runCatching { repo.topStations() }.isFailure)
    }
}

package com.quatetix.player.data

import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import com.quatetix.player.AuroraApp
import com.quatetix.player.model.RadioStation
import java.io.File
import java.nio.file.Files
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stubs.Host
import stubs.Wav

@RunWith(RobolectricTestRunner::class)
class LibraryTest {
    @get:Rule val compose = createEmptyComposeRule()

    @After fun tearDown() = Host.shutdown()

    private val app get() = Host.app as AuroraApp

    private fun <T> Flow<T>.await(cond: (T) -> Boolean) = runBlocking { withTimeout(5_000) { first(cond) } }

    @Test
    fun musicLibraryLoads(): Unit = runBlocking {
        val dir = Files.createTempDirectory("media").toFile()
        Wav.write(File(dir, "Nova/First Light/02 Morning.wav"), 1.0)
        Wav.write(File(dir, "Nova/First Light/01 Dawn Chorus.wav"), 2.0)
        Wav.write(File(dir, "Kite/Paper Sky/1003 Updraft.wav"), 1.0)
        Wav.write(File(dir, "Kite/Demo.wav"), 1.0)
        Host.launch(dir)
        Host.waitUntil { compose.onAllNodes(hasText("Updraft")).fetchSemanticsNodes().isNotEmpty() }
        val repo = app.mediaRepository
        val tracks = repo.loadTracks()
        assertEquals(
            setOf("Nova|First Light|1|Dawn Chorus|2000", "Nova|First Light|2|Morning|1000",
                "Kite|Paper Sky|3|Updraft|1000", "Kite|Unknown album|0|Demo|1000"),
            tracks.map { "${it.artist}|${it.album}|${it.trackNumber}|${it.title}|${it.durationMs}" }.toSet(),
        )
        assertEquals(listOf("First Light 2", "Paper Sky 1", "Unknown album 1"), repo.buildAlbums(tracks).map { "${it.title} ${it.trackCount}" })
        assertEquals(listOf("Kite 2 2", "Nova 2 1"), repo.buildArtists(tracks).map { "${it.name} ${it.trackCount} ${it.albumCount}" })
        assertEquals(listOf("First Light 2", "Kite 1", "Paper Sky 1"), repo.buildFolders(tracks).map { "${it.name} ${it.trackCount}" })
        assertEquals(File(dir, "Kite").path, repo.buildFolders(tracks)[1].path)
    }

    @Test
    fun storesKeepTheirRulesAndSurviveANewInstance(): Unit = runBlocking {
        val playlists = app.playlistStore
        val road = playlists.create("Road trip")
        listOf(41L, 42L, 41L).forEach { playlists.addTrack(road.id, it) }
        playlists.toggleFavorite(41)
        playlists.toggleDislike(42)
        repeat(2) { playlists.toggleDislike(43) }
        val played = app.historyStore.stats.first().find { it.trackId == 41L }?.playCount ?: 0
        val t0 = System.currentTimeMillis()
        repeat(2) { app.historyStore.recordPlay(41) }
        app.resumeStore.save(ResumeState(listOf(41, 42), 1, 1500))
        val stations = (1..25).map { RadioStation("u$it", "Station $it", "http://radio/$it") }
        stations.forEach { app.radioStore.recordPlayed(it) }
        app.radioStore.recordPlayed(stations[3])
        app.radioStore.toggleFavorite(stations[0])
        repeat(2) { app.radioStore.toggleFavorite(stations[1]) }

        val again = PlaylistStore(app)
        val lists = again.playlists.await { l -> l.any { it.id == road.id } }
        assertEquals(PlaylistStore.FAVORITES_ID to "Favourites", lists[0].id to lists[0].name)
        assertEquals(listOf(41L, 42L), lists.first { it.id == road.id }.trackIds)
        assertTrue(again.isFavorite(41))
        val disliked = again.disliked.await { it.isNotEmpty() }
        assertTrue(42L in disliked && 43L !in disliked)
        val stat = HistoryStore(app).stats.first().first { it.trackId == 41L }
        assertEquals(played + 2, stat.playCount)
        assertTrue(stat.lastPlayedMs >= t0)
        assertEquals(ResumeState(listOf(41, 42), 1, 1500), ResumeStore(app).load())
        val radio = RadioStore(app)
        val recents = radio.recents.await { it.size == 20 }.map { it.uuid }
        assertEquals(listOf("u4", "u25", "u24"), recents.take(3))
        assertEquals(20, recents.distinct().size)
        assertEquals(listOf("u1"), radio.favorites.await { it.isNotEmpty() }.map { it.uuid })
        radio.clearRecents()
        app.radioStore.recents.await { it.isEmpty() }
    }
}

/*
 * Fetches station lists from the radio directory's JSON API over HttpURLConnection, one blocking
 * request per call, moved onto the IO dispatcher. The three public calls only build the path; get
 * adds the base address, the timeouts and the decoding.
 */
package com.quatetix.player.data

import android.net.Uri
import com.quatetix.player.model.RadioStation
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.Json

/**
 * Station lists from the radio directory (radio-browser's API). Its address is the system property
 * aurora.radio.directory, read on each call, with the public directory as default. Failures throw.
 */
class RadioRepository {
    /**
     * The directory sends many more fields than RadioStation declares; unknown ones are skipped.
     */
    private val json = Json { ignoreUnknownKeys = true }

    suspend fun topStations(): List<RadioStation> = get("topvote/50?hidebroken=true")

    /**
     * Tag and query are percent-encoded so that spaces and slashes stay inside one path segment.
     */
    suspend fun stationsByTag(tag: String): List<RadioStation> =
        get("bytag/${Uri.encode(tag)}?limit=50&order=votes&reverse=true&hidebroken=true")

    suspend fun searchStations(query: String): List<RadioStation> =
        get("byname/${Uri.encode(query)}?limit=50&hidebroken=true")

    private suspend fun get(path: String): List<RadioStation> = withContext(Dispatchers.IO) {
        val base = System.getProperty("aurora.radio.directory") ?: "https://de1.api.radio-browser.info"
        val conn = URL("$base/json/stations/$path").openConnection() as HttpURLConnection
        try {
            conn.connectTimeout = 10_000
            conn.readTimeout = 10_000
            conn.setRequestProperty("User-Agent", "AuroraPlayer")
            // A non-2xx status throws before the body is read; the 10-second timeouts also surface
            // as exceptions.
            if (conn.responseCode !in 200..299) throw IOException("HTTP ${conn.responseCode}")
            json.decodeFromString<List<RadioStation>>(conn.inputStream.bufferedReader().use { it.readText() })
        } finally {
            conn.disconnect()
        }
    }
}

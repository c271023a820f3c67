package com.quatetix.player.data

import android.content.Context
import android.net.Uri
import com.quatetix.player.model.Track
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Loads lyrics for a track. Sources, in order:
 *  1. user-imported file (app-internal, keyed by track id)
 *  2. sidecar `<audiofile>.lrc` next to the track
 *  3. `<audiofile>.lrc` under the app external lyrics dir
 *  4. sidecar `<audiofile>.txt`
 *  5. `<audiofile>.txt` under the app external lyrics dir
 *
 * A missing/unreadable source simply falls through to the next one, and a missing or blank
 * file gives `null`.
 */
class LyricsRepository(private val context: Context) {

    private val importedDir = File(context.filesDir, "lyrics")
    private val externalDir = File(context.getExternalFilesDir(null), "lyrics")

    suspend fun load(track: Track): Lyrics? = withContext(Dispatchers.IO) {
        // Strips only the last extension and keeps the whole path when there is no dot:
        // "/m/a.b.mp3" gives "/m/a.b".
        val base = track.data.substringBeforeLast('.', track.data)
        val fileName = track.data.substringAfterLast('/').substringBeforeLast('.', track.data.substringAfterLast('/'))
        val candidates = listOf(
            File(importedDir, "${track.id}.lrc"),
            File("$base.lrc"),
            File(externalDir, "$fileName.lrc"),
            File("$base.txt"),
            File(externalDir, "$fileName.txt"),
        )
        // The first source that exists and reads wins; if that file is blank the result is null
        // and later sources are not tried.
        val text = candidates.firstNotNullOfOrNull { f ->
            runCatching { if (f.isFile) f.readText() else null }.getOrNull()
        }?.takeIf { it.isNotBlank() } ?: return@withContext null
        parse(text)
    }

    /** Copies a user-picked lyrics file into app-internal storage and parses it. */
    suspend fun import(track: Track, uri: Uri): Lyrics? = withContext(Dispatchers.IO) {
        val text = runCatching {
            context.contentResolver.openInputStream(uri)?.bufferedReader()?.use { it.readText() }
        }.getOrNull()?.takeIf { it.isNotBlank() } ?: return@withContext null
        if (!importedDir.exists()) importedDir.mkdirs()
        // A failed write is ignored, so the parsed lyrics are still returned but won't be found by
        // load later.
        runCatching { File(importedDir, "${track.id}.lrc").writeText(text) }
        parse(text)
    }

    private fun parse(text: String): Lyrics =
        parseLrc(text) ?: Lyrics(text.lines().map { LyricLine(-1L, it) }, synced = false)

    /**
     * Parses LRC timestamps; lines without one are kept unsynced only when no line is timed.
     * Returns null for blank text or when no non-blank line remains.
     */
    private fun parseLrc(text: String): Lyrics? {
        if (text.isBlank()) return null
        val lines = mutableListOf<LyricLine>()
        for (raw in text.lines()) {
            val matches = TIMESTAMP.findAll(raw).toList()
            // The text after the last timestamp belongs to every timestamp on the line, so
            // "[00:12.00][01:30.50]Chorus" yields two entries.
            val content = raw.substring((matches.lastOrNull()?.range?.last ?: -1) + 1).trim()
            if (matches.isEmpty()) {
                if (content.isNotBlank()) lines += LyricLine(-1L, content)
                continue
            }
            for (m in matches) {
                val (mm, ss, frac) = m.destructured
                // The fraction is read as leading digits: "[01:02.5]" gives 60000 + 2000 + 500 =
                // 62500 ms, and ".05" gives 50 ms.
                val ms = mm.toLong() * 60_000 + ss.toLong() * 1_000 +
                    (frac.padEnd(3, '0').take(3).toLongOrNull() ?: 0L)
                lines += LyricLine(ms, content)
            }
        }
        if (lines.isEmpty()) return null
        val synced = lines.any { it.timeMs >= 0 }
        // Once any line is timed, untimed lines are dropped, and sorting restores time order
        // broken by lines with several timestamps.
        return Lyrics(if (synced) lines.filter { it.timeMs >= 0 }.sortedBy { it.timeMs } else lines, synced)
    }

    companion object {
        private val TIMESTAMP = Regex("\\[(\\d{1,2}):(\\d{2})[.:](\\d{1,3})]")
    }
}

/*
 * Stand-in for Android's media store provider (Robolectric has none). It scans the folder named by
 * the system property aurora.media.dir (<Artist>/<Album>/<NN> <Title>.wav; videos anywhere) and
 * answers the audio and video queries, and opens the files behind the content uris for playback.
 */
package stubs

import android.content.ContentProvider
import android.content.ContentValues
import android.database.Cursor
import android.database.MatrixCursor
import android.net.Uri
import android.os.ParcelFileDescriptor
import java.io.File
import java.io.FileNotFoundException
import java.util.zip.CRC32

class MediaStoreStub : ContentProvider() {
    override fun onCreate() = true

    /**
     * Here sortOrder is ignored and rows come in file-path order, and a selection is matched only
     * as col = ? or col != ? terms, whereas Android's media store applies both as SQL.
     */
    override fun query(uri: Uri, projection: Array<out String>?, selection: String?, selectionArgs: Array<out String>?, sortOrder: String?): Cursor? {
        val rows = scan(uri).map { it.second }.filter { matches(it, selection, selectionArgs) }
        val cols = projection ?: rows.firstOrNull()?.keys?.toTypedArray() ?: emptyArray()
        return MatrixCursor(cols).apply { rows.forEach { row -> addRow(cols.map { row[it] }) } }
    }

    override fun openFile(uri: Uri, mode: String): ParcelFileDescriptor {
        val id = uri.lastPathSegment?.toLongOrNull()
        val file = scan(uri).firstOrNull { it.second["_id"] == id }?.first ?: throw FileNotFoundException(uri.toString())
        return ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY)
    }

    /** The files that [uri] (audio or video; album art has none) names, each with its row. */
    private fun scan(uri: Uri): List<Pair<File, Map<String, Any?>>> {
        val root = File(System.getProperty("aurora.media.dir") ?: return emptyList())
        val video = uri.pathSegments.getOrNull(1) == "video"
        if (!video && uri.pathSegments.getOrNull(2) != "media") return emptyList()
        return root.walk().filter { it.isFile }.sorted().mapNotNull { f ->
            val rel = f.relativeTo(root).path
            val ext = f.extension.lowercase()
            val row = mapOf("_id" to id(rel), "_data" to f.absolutePath, "date_added" to f.lastModified() / 1000)
            when {
                // Every video's duration is 0 here, where Android's media store reports the length
                // it reads from the file.
                video && ext in VIDEO -> f to row + mapOf("title" to f.nameWithoutExtension, "duration" to 0L)
                !video && ext == "wav" -> {
                    val dirs = File(rel).parent?.split(File.separatorChar).orEmpty()
                    val artist = dirs.getOrNull(0) ?: "Unknown artist"
                    val album = dirs.getOrNull(1) ?: "Unknown album"
                    val (nn, title) = NAME.matchEntire(f.nameWithoutExtension)!!.destructured
                    f to row + mapOf(
                        "title" to title.ifEmpty { f.nameWithoutExtension }, "artist" to artist, "album" to album,
                        "album_id" to id("$artist/$album"), "duration" to Wav.durationMs(f),
                        "track" to (nn.toIntOrNull() ?: 0), "is_music" to 1,
                    )
                }
                else -> null
            }
        }.toList()
    }

    /** Selections of the form `col = ?` / `col != ?` joined by AND, compared as text. */
    private fun matches(row: Map<String, Any?>, selection: String?, args: Array<out String>?): Boolean {
        if (selection.isNullOrBlank()) return true
        return selection.split(Regex("(?i)\\s+AND\\s+")).withIndex().all { (i, term) ->
            val (col, op) = TERM.matchEntire(term.trim())?.destructured ?: error("unsupported selection: $term")
            (row[col.lowercase()]?.toString() == args!![i]) == (op == "=")
        }
    }

    private fun id(rel: String) = CRC32().apply { update(rel.toByteArray()) }.value

    override fun getType(uri: Uri): String? = null
    /**
     * Writes are ignored here: insert gives null, and delete and update report no rows, whereas
     * Android's media store changes its tables.
     */
    override fun insert(uri: Uri, values: ContentValues?): Uri? = null
    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<out String>?) = 0
    override fun update(uri: Uri, values: ContentValues?, selection: String?, selectionArgs: Array<out String>?) = 0

    private companion object {
        val VIDEO = setOf("mp4", "webm", "mkv", "3gp")
        val NAME = Regex("(?:(\\d+)[ ._-]*)?(.*)")
        val TERM = Regex("(\\w+)\\s*(=|!=|<>)\\s*\\?")
    }
}

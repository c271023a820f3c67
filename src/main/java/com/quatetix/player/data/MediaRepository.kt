/*
 * Reads songs and videos from the device media store on the IO dispatcher, and derives album,
 * artist and folder listings from a loaded track list. The build functions do no querying: they
 * group the tracks that loadTracks returned in memory, so they can be rerun on the same list at no
 * cost.
 */
package com.quatetix.player.data

import android.content.Context
import android.provider.MediaStore.Audio.Media as Audio
import android.provider.MediaStore.Video.Media as Video
import com.quatetix.player.model.Album
import com.quatetix.player.model.Artist
import com.quatetix.player.model.Folder
import com.quatetix.player.model.Track
import com.quatetix.player.model.VideoItem
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

@Suppress("DEPRECATION") // DATA: the file path, which folders and lyrics need
class MediaRepository(private val context: Context) {

    suspend fun loadTracks(): List<Track> = withContext(Dispatchers.IO) {
        // The getter indices below follow this column order, from 0 for _ID to 8 for DATA.
        val cols = arrayOf(Audio._ID, Audio.TITLE, Audio.ARTIST, Audio.ALBUM, Audio.ALBUM_ID, Audio.DURATION, Audio.DATE_ADDED, Audio.TRACK, Audio.DATA)
        val tracks = mutableListOf<Track>()
        // Only rows whose IS_MUSIC is not 0 are read; a null cursor gives an empty list.
        context.contentResolver.query(Audio.EXTERNAL_CONTENT_URI, cols, "${Audio.IS_MUSIC} != ?", arrayOf("0"), null)?.use { c ->
            while (c.moveToNext()) {
                // The folder is the path up to its last slash, e.g. /sdcard/Music/a.mp3 gives
                // /sdcard/Music.
                val data = c.getString(8)
                tracks += Track(
                    c.getLong(0), c.getString(1), c.getString(2), c.getString(3), c.getLong(4), c.getLong(5),
                    c.getLong(6),
                    // TRACK may carry the disc number as disc * 1000 + track
                    c.getInt(7) % 1000,
                    data, data.substringBeforeLast('/'),
                )
            }
        }
        tracks
    }

    suspend fun loadVideos(): List<VideoItem> = withContext(Dispatchers.IO) {
        val videos = mutableListOf<VideoItem>()
        context.contentResolver.query(Video.EXTERNAL_CONTENT_URI, arrayOf(Video._ID, Video.TITLE, Video.DURATION, Video.DATA), null, null, null)
            ?.use { c -> while (c.moveToNext()) videos += VideoItem(c.getLong(0), c.getString(1), c.getLong(2), c.getString(3)) }
        videos
    }

    /**
     * One album per albumId; its title and artist come from its first track and its count is its
     * track count. Sorting ignores case.
     */
    fun buildAlbums(tracks: List<Track>): List<Album> =
        tracks.groupBy { it.albumId }.map { (id, t) -> Album(id, t[0].album, t[0].artist, t.size) }
            .sortedBy { it.title.lowercase() }

    /**
     * Artists group by exact name; the album count is the number of distinct albumIds among that
     * artist's tracks.
     */
    fun buildArtists(tracks: List<Track>): List<Artist> =
        tracks.groupBy { it.artist }.map { (name, t) -> Artist(name, t.size, t.distinctBy { it.albumId }.size) }
            .sortedBy { it.name.lowercase() }

    /**
     * The folder name is the last path segment, e.g. /sdcard/Music/Jazz gives Jazz.
     */
    fun buildFolders(tracks: List<Track>): List<Folder> =
        tracks.groupBy { it.folder }.map { (path, t) -> Folder(path, path.substringAfterLast('/'), t.size) }
            .sortedBy { it.name.lowercase() }
}

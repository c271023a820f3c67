package com.quatetix.player.data

import android.content.Context
import com.quatetix.player.model.Album
import com.quatetix.player.model.Artist
import com.quatetix.player.model.Folder
import com.quatetix.player.model.Track
import com.quatetix.player.model.VideoItem

class MediaRepository(private val context: Context) {
    suspend fun loadTracks(): List<Track> = TODO()
    suspend fun loadVideos(): List<VideoItem> = TODO()
    fun buildAlbums(tracks: List<Track>): List<Album> = TODO()
    fun buildArtists(tracks: List<Track>): List<Artist> = TODO()
    fun buildFolders(tracks: List<Track>): List<Folder> = TODO()
}

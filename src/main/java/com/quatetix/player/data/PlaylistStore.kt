package com.quatetix.player.data

import android.content.Context
import com.quatetix.player.model.Playlist
import kotlinx.coroutines.flow.StateFlow

class PlaylistStore(private val context: Context) {
    val playlists: StateFlow<List<Playlist>> = TODO()
    val disliked: StateFlow<Set<Long>> = TODO()
    suspend fun create(name: String): Playlist = TODO()
    suspend fun rename(id: String, name: String): Unit = TODO()
    suspend fun delete(id: String): Unit = TODO()
    suspend fun addTrack(playlistId: String, trackId: Long): Unit = TODO()
    suspend fun removeTrack(playlistId: String, trackId: Long): Unit = TODO()
    suspend fun toggleFavorite(trackId: Long): Unit = TODO()
    fun isFavorite(trackId: Long): Boolean = TODO()
    suspend fun toggleDislike(trackId: Long): Unit = TODO()

    companion object {
        const val FAVORITES_ID = "favorites"
    }
}

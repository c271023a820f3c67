/*
 * Stores user playlists and a set of disliked track ids as JSON in the shared preferences file,
 * and exposes both as StateFlows kept live from construction. Each playlist change goes through
 * update, which reads the normalized list, applies a transform and writes the whole list back in
 * one edit; edit narrows that to one playlist's track ids. read keeps a Favourites playlist in
 * first place whether or not one was stored.
 */
package com.quatetix.player.data

import android.content.Context
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey
import com.quatetix.player.model.Playlist
import java.util.UUID
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import kotlinx.serialization.json.Json

class PlaylistStore(private val context: Context) {
    /**
     * Lives as long as the store; the SupervisorJob keeps one failed collector from cancelling the
     * other.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    /** Favourites is always there, first, even before anything was saved. */
    val playlists: StateFlow<List<Playlist>> = context.dataStore.data.map { read(it) }
        .stateIn(scope, SharingStarted.Eagerly, listOf(FAVORITES))
    val disliked: StateFlow<Set<Long>> = context.dataStore.data.map { it.json(DISLIKED, emptySet<Long>()) }
        .stateIn(scope, SharingStarted.Eagerly, emptySet())

    /**
     * The new playlist gets a random UUID id and is appended after the existing ones.
     */
    suspend fun create(name: String): Playlist =
        Playlist(UUID.randomUUID().toString(), name).also { p -> update { it + p } }

    suspend fun rename(id: String, name: String) =
        update { list -> list.map { if (it.id == id) it.copy(name = name) else it } }

    /**
     * Deleting FAVORITES_ID only drops its stored entry; read then puts an empty Favourites back
     * in front.
     */
    suspend fun delete(id: String) = update { list -> list.filter { it.id != id } }

    /**
     * Adding a track already in the list leaves the list as it is; an unknown playlistId changes
     * nothing.
     */
    suspend fun addTrack(playlistId: String, trackId: Long) = edit(playlistId) {
        if (trackId in it) it else it + trackId
    }

    suspend fun removeTrack(playlistId: String, trackId: Long) = edit(playlistId) { it - trackId }

    suspend fun toggleFavorite(trackId: Long) = edit(FAVORITES_ID) {
        if (trackId in it) it - trackId else it + trackId
    }

    /**
     * Reads the cached flow value, so it can lag an edit that has not been emitted yet.
     */
    fun isFavorite(trackId: Long): Boolean = trackId in playlists.value.first().trackIds

    suspend fun toggleDislike(trackId: Long) {
        context.dataStore.edit { p ->
            val set = p.json(DISLIKED, emptySet<Long>())
            p[DISLIKED] = Json.encodeToString(if (trackId in set) set - trackId else set + trackId)
        }
    }

    private fun read(p: Preferences): List<Playlist> {
        val list = p.json(PLAYLISTS, emptyList<Playlist>())
        // E.g. stored [A, favorites, B] reads as [favorites, A, B]; with no stored favourites, an
        // empty one leads.
        return listOf(list.find { it.id == FAVORITES_ID } ?: FAVORITES) + list.filter { it.id != FAVORITES_ID }
    }

    private suspend fun update(block: (List<Playlist>) -> List<Playlist>) {
        // Writing read's result saves the default Favourites along with the first change.
        context.dataStore.edit { p -> p[PLAYLISTS] = Json.encodeToString(block(read(p))) }
    }

    private suspend fun edit(playlistId: String, block: (List<Long>) -> List<Long>) =
        update { list -> list.map { if (it.id == playlistId) it.copy(trackIds = block(it.trackIds)) else it } }

    companion object {
        const val FAVORITES_ID = "favorites"
        private val FAVORITES = Playlist(FAVORITES_ID, "Favourites")
        private val PLAYLISTS = stringPreferencesKey("playlists")
        private val DISLIKED = stringPreferencesKey("disliked")
    }
}

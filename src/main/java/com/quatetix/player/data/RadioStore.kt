/*
 * Keeps favourite and recently played radio stations as two JSON lists in the shared preferences
 * file, exposed as StateFlows that start empty and follow the file from construction. Each change
 * reads and rewrites its list inside one edit. Stations are matched by uuid, so a station whose
 * name or URL changed still counts as the same one.
 */
package com.quatetix.player.data

import android.content.Context
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey
import com.quatetix.player.model.RadioStation
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import kotlinx.serialization.json.Json

class RadioStore(private val context: Context) {
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    val favorites: StateFlow<List<RadioStation>> = context.dataStore.data
        .map { it.json(FAVORITES, emptyList<RadioStation>()) }.stateIn(scope, SharingStarted.Eagerly, emptyList())
    val recents: StateFlow<List<RadioStation>> = context.dataStore.data
        .map { it.json(RECENTS, emptyList<RadioStation>()) }.stateIn(scope, SharingStarted.Eagerly, emptyList())

    /** Newest first, each station once, at most [MAX_RECENTS]. */
    suspend fun recordPlayed(station: RadioStation) {
        // E.g. recents [A, B, C] and playing B gives [B, A, C]; a 21st distinct station drops the
        // oldest.
        context.dataStore.edit { p ->
            val list = p.json(RECENTS, emptyList<RadioStation>()).filter { it.uuid != station.uuid }
            p[RECENTS] = Json.encodeToString((listOf(station) + list).take(MAX_RECENTS))
        }
    }

    suspend fun toggleFavorite(station: RadioStation) {
        context.dataStore.edit { p ->
            val list = p.json(FAVORITES, emptyList<RadioStation>())
            val rest = list.filter { it.uuid != station.uuid }
            // A shorter rest means the station was there, so it is removed; otherwise it is
            // appended at the end.
            p[FAVORITES] = Json.encodeToString(if (rest.size < list.size) rest else list + station)
        }
    }

    suspend fun clearRecents() {
        context.dataStore.edit { it.remove(RECENTS) }
    }

    private companion object {
        const val MAX_RECENTS = 20
        val FAVORITES = stringPreferencesKey("radio_favorites")
        val RECENTS = stringPreferencesKey("radio_recents")
    }
}

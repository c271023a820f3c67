/*
 * Keeps per-track play counts and last-play times as one JSON list under one key of the shared
 * preferences file. recordPlay reads and rewrites the list inside a single edit, and clear removes
 * the key, so stats falls back to an empty list.
 */
package com.quatetix.player.data

import android.content.Context
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map
import kotlinx.serialization.json.Json

class HistoryStore(private val context: Context) {
    val stats: Flow<List<PlayStat>> = context.dataStore.data.map { it.json(STATS, emptyList<PlayStat>()) }

    suspend fun recordPlay(trackId: Long) {
        context.dataStore.edit { p ->
            val list = p.json(STATS, emptyList<PlayStat>())
            val old = list.find { it.trackId == trackId } ?: PlayStat(trackId)
            val stat = old.copy(playCount = old.playCount + 1, lastPlayedMs = System.currentTimeMillis())
            // The updated entry moves to the end of the list; the other entries keep their order.
            p[STATS] = Json.encodeToString(list.filter { it.trackId != trackId } + stat)
        }
    }

    suspend fun clear() {
        context.dataStore.edit { it.remove(STATS) }
    }

    private companion object {
        val STATS = stringPreferencesKey("play_stats")
    }
}

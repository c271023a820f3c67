/*
 * Saves and loads one ResumeState as JSON under a single key; each save replaces the previous one.
 */
package com.quatetix.player.data

import android.content.Context
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey
import kotlinx.coroutines.flow.first
import kotlinx.serialization.json.Json

class ResumeStore(private val context: Context) {
    suspend fun save(state: ResumeState) {
        context.dataStore.edit { it[RESUME] = Json.encodeToString(state) }
    }

    /**
     * Reads one snapshot of the file; gives null when nothing was ever saved.
     */
    suspend fun load(): ResumeState? = context.dataStore.data.first().json<ResumeState?>(RESUME, null)

    private companion object {
        val RESUME = stringPreferencesKey("resume")
    }
}

/*
 * Persists the player's theme, playback and equalizer settings in a preferences DataStore and
 * exposes them as a single reactive stream. Each setter writes one key through a suspending edit,
 * and the settings flow then emits a rebuilt value, so readers should collect the flow rather than
 * cache what they read.
 */
package com.quatetix.player.data

import android.content.Context
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.intPreferencesKey
import androidx.datastore.preferences.core.stringPreferencesKey
import com.quatetix.player.ui.theme.ThemeMode
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

class SettingsStore(private val context: Context) {

    // Missing or unreadable values fall back to the defaults below.
    val settings: Flow<Settings> = context.dataStore.data.map { p ->
        Settings(
            runCatching { ThemeMode.valueOf(p[Keys.THEME] ?: "SYSTEM") }
                .getOrDefault(ThemeMode.SYSTEM),
            p[Keys.DYNAMIC] ?: true,
            p[Keys.GAPLESS] ?: true,
            p[Keys.EQ_ENABLED] ?: false,
            p[Keys.EQ_PRESET] ?: 0,
        )
    }

    /**
     * Stores the enum's name, which the flow parses back with valueOf, so any unknown stored name
     * reads as SYSTEM.
     */
    suspend fun setThemeMode(mode: ThemeMode) =
        context.dataStore.edit { it[Keys.THEME] = mode.name }

    suspend fun setDynamicColor(enabled: Boolean) =
        context.dataStore.edit { it[Keys.DYNAMIC] = enabled }

    suspend fun setGapless(enabled: Boolean) =
        context.dataStore.edit { it[Keys.GAPLESS] = enabled }

    suspend fun setEqEnabled(enabled: Boolean) =
        context.dataStore.edit { it[Keys.EQ_ENABLED] = enabled }

    /**
     * The preset is stored as given, with no range check here.
     */
    suspend fun setEqPreset(preset: Int) =
        context.dataStore.edit { it[Keys.EQ_PRESET] = preset }

    /**
     * These names are the stored identifiers, so renaming one leaves its saved value unread and
     * the default applies.
     */
    private object Keys {
        val THEME       = stringPreferencesKey("theme_mode")
        val DYNAMIC     = booleanPreferencesKey("dynamic_color")
        val GAPLESS     = booleanPreferencesKey("gapless")
        val EQ_ENABLED  = booleanPreferencesKey("eq_enabled")
        val EQ_PRESET   = intPreferencesKey("eq_preset")
    }
}

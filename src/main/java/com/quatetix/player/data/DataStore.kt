package com.quatetix.player.data

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.preferencesDataStore
import kotlinx.serialization.json.Json

/** The app's one preferences file; settings and every store keep their keys in it. */
val Context.dataStore: DataStore<Preferences> by preferencesDataStore(name = "aurora")

/** The stores keep their @Serializable values as JSON strings; an absent key gives [default]. */
internal inline fun <reified T> Preferences.json(key: Preferences.Key<String>, default: T): T =
    this[key]?.let { Json.decodeFromString<T>(it) } ?: default

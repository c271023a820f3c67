package com.quatetix.player.data

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.preferencesDataStore

/** The app's one preferences file; settings and every store keep their keys in it. */
val Context.dataStore: DataStore<Preferences> by preferencesDataStore(name = "aurora")

package com.quatetix.player.data

import android.content.Context
import com.quatetix.player.model.RadioStation
import kotlinx.coroutines.flow.StateFlow

class RadioStore(private val context: Context) {
    val favorites: StateFlow<List<RadioStation>> = TODO()
    val recents: StateFlow<List<RadioStation>> = TODO()
    suspend fun recordPlayed(station: RadioStation): Unit = TODO()
    suspend fun toggleFavorite(station: RadioStation): Unit = TODO()
    suspend fun clearRecents(): Unit = TODO()
}

package com.quatetix.player.data

import android.content.Context
import kotlinx.coroutines.flow.Flow

class HistoryStore(private val context: Context) {
    val stats: Flow<List<PlayStat>> = TODO()
    suspend fun recordPlay(trackId: Long): Unit = TODO()
    suspend fun clear(): Unit = TODO()
}

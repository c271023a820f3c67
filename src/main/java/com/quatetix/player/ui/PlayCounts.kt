package com.quatetix.player.ui

import com.quatetix.player.data.PlayStat
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

/** Maps each emitted list of play stats to trackId → playCount. */
fun Flow<List<PlayStat>>.toPlayCounts(): Flow<Map<Long, Int>> =
    map { stats -> stats.associate { it.trackId to it.playCount } }

package com.quatetix.player.data

import com.quatetix.player.model.RadioStation

class RadioRepository {
    suspend fun topStations(): List<RadioStation> = TODO()
    suspend fun stationsByTag(tag: String): List<RadioStation> = TODO()
    suspend fun searchStations(query: String): List<RadioStation> = TODO()
}

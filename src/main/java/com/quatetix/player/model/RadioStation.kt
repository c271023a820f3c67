package com.quatetix.player.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * A station as the radio directory lists it; the serial names are the directory's JSON fields.
 */
@Serializable
data class RadioStation(
    @SerialName("stationuuid") val uuid: String,
    val name: String,
    @SerialName("url_resolved") val url: String,
    val tags: String = "",
    val country: String = "",
    val favicon: String = "",
)

/*
 * Immutable radio state whose defaults mean not loading, no stations, a blank query, and no genre
 * or error.
 */
package com.quatetix.player.ui

import com.quatetix.player.model.RadioStation

data class RadioState(
    val loading: Boolean = false,
    val stations: List<RadioStation> = emptyList(),
    val query: String = "",
    val genre: String? = null,
    val error: String? = null,
)

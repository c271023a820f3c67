package com.quatetix.player.ui

import com.quatetix.player.model.Album
import com.quatetix.player.model.Artist
import com.quatetix.player.model.Track
import com.quatetix.player.model.VideoItem

/** What a search found; empty by default, as a blank query gives. */
data class SearchResults(
    val tracks: List<Track> = emptyList(),
    val albums: List<Album> = emptyList(),
    val artists: List<Artist> = emptyList(),
    val videos: List<VideoItem> = emptyList(),
)

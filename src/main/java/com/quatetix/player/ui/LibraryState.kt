package com.quatetix.player.ui

import com.quatetix.player.model.Album
import com.quatetix.player.model.Artist
import com.quatetix.player.model.Folder
import com.quatetix.player.model.Track
import com.quatetix.player.model.VideoItem

/** The media library contents along with loading and permission state. */
data class LibraryState(
    val loading: Boolean = true,
    val hasPermission: Boolean = false,
    val tracks: List<Track> = emptyList(),
    val albums: List<Album> = emptyList(),
    val artists: List<Artist> = emptyList(),
    val folders: List<Folder> = emptyList(),
    val videos: List<VideoItem> = emptyList(),
)

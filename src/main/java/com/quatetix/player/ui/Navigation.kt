/*
 * Static bottom navigation setup: each entry pairs a Dest route with a label and a filled Material
 * icon.
 */
package com.quatetix.player.ui

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.LibraryMusic
import androidx.compose.material.icons.filled.PlaylistPlay
import androidx.compose.material.icons.filled.Radio
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material.icons.filled.Videocam

/**
 * Five entries in fixed order, Music first and Settings last, each holding a Dest, a label string
 * and an Icons.Filled vector.
 */
val bottomDestinations: List<BottomDest> = listOf(
    BottomDest(Dest.Music, "Music", Icons.Filled.LibraryMusic),
    BottomDest(Dest.Videos, "Videos", Icons.Filled.Videocam),
    BottomDest(Dest.Radio, "Radio", Icons.Filled.Radio),
    BottomDest(Dest.Playlists, "Playlists", Icons.Filled.PlaylistPlay),
    BottomDest(Dest.Settings, "Settings", Icons.Filled.Settings),
)

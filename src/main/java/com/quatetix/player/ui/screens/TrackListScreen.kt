package com.quatetix.player.ui.screens

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.runtime.Composable
import com.quatetix.player.model.Track
import com.quatetix.player.playback.PlayerState
import com.quatetix.player.ui.LibraryViewModel

/** A titled list of tracks with play all: the album, artist, folder and playlist screens. */
@Composable
fun TrackListScreen(
    title: String,
    tracks: List<Track>,
    vm: LibraryViewModel,
    playerState: PlayerState,
    inner: PaddingValues,
    onBack: () -> Unit,
    onRemove: ((Track) -> Unit)? = null,
) {
    TODO()
}

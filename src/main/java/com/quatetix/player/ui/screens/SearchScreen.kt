package com.quatetix.player.ui.screens

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.runtime.Composable
import com.quatetix.player.model.VideoItem
import com.quatetix.player.playback.PlayerState
import com.quatetix.player.ui.LibraryViewModel

@Composable
fun SearchScreen(
    viewModel: LibraryViewModel,
    playerState: PlayerState,
    innerPadding: PaddingValues,
    onBack: () -> Unit,
    onOpenAlbum: (Long) -> Unit,
    onOpenArtist: (String) -> Unit,
    onPlayVideo: (VideoItem) -> Unit,
) {
    TODO()
}

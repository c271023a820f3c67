package com.quatetix.player.ui.screens

import androidx.compose.runtime.Composable
import com.quatetix.player.playback.PlayerState
import com.quatetix.player.ui.LibraryViewModel

@Composable
fun NowPlayingScreen(
    s: PlayerState,
    viewModel: LibraryViewModel,
    onBack: () -> Unit,
    onTogglePlay: () -> Unit,
    onSkipNext: () -> Unit,
    onSkipPrev: () -> Unit,
    onSaveToPlaylist: (String) -> Unit,
    onToggleLike: () -> Unit,
    onToggleDislike: () -> Unit,
    onSetSpeed: (Float) -> Unit,
    onOpenQueue: () -> Unit,
    onOpenPartyLights: () -> Unit,
    onOpenEqualizer: () -> Unit,
) {
    TODO()
}

package com.quatetix.player.ui.components

import androidx.compose.runtime.Composable
import com.quatetix.player.playback.PlayerState

@Composable
fun MiniPlayer(state: PlayerState, onClick: () -> Unit, onPlay: () -> Unit, onClose: () -> Unit) {
    TODO()
}

package com.quatetix.player.ui.screens

import androidx.compose.runtime.Composable
import com.quatetix.player.playback.PlayerConnection
import com.quatetix.player.playback.PlayerState

@Composable
fun VideoPlayerScreen(player: PlayerConnection, state: PlayerState, onBack: () -> Unit) {
    TODO()
}

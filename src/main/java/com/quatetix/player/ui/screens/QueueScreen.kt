package com.quatetix.player.ui.screens

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.dp
import com.quatetix.player.playback.PlayerConnection
import com.quatetix.player.playback.PlayerState

@Composable
fun QueueScreen(player: PlayerConnection, s: PlayerState, innerPadding: PaddingValues, onBack: () -> Unit) {
    TODO()
}

/** The height of one queue row; dragging a row half of it moves the row one place. */
internal val ROW_HEIGHT = 72.dp

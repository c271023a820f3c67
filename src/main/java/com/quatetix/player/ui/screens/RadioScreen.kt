package com.quatetix.player.ui.screens

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.runtime.Composable
import com.quatetix.player.playback.PlayerState
import com.quatetix.player.ui.RadioViewModel

@Composable
fun RadioScreen(radioVm: RadioViewModel, playerState: PlayerState, inner: PaddingValues) {
    TODO()
}

/*
 * Renders RadioScreen as the content of a destination from the radio view model, the padding and a
 * State that holds the current PlayerState.
 */
package com.quatetix.player.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.navigation.NavBackStackEntry
import com.quatetix.player.playback.PlayerState
import com.quatetix.player.ui.screens.RadioScreen

class RadioScreenContent(
    private val radioVm: RadioViewModel,
    private val inner: PaddingValues,
    private val playerState: State<PlayerState>,
) : @Composable (AnimatedContentScope, NavBackStackEntry) -> Unit {
    @Composable
    override fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) {
        // Reading playerState.value inside the composable subscribes it to that State, so the
        // screen recomposes with each new PlayerState.
        RadioScreen(radioVm, playerState.value, inner)
    }
}

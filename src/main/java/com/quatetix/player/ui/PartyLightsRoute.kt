/*
 * Shows the party-lights screen with the player and the current player state, and pops the back
 * stack when that screen signals back.
 */
package com.quatetix.player.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

import com.quatetix.player.playback.PlayerState
import com.quatetix.player.ui.screens.PartyLightsScreen

internal class PartyLightsRoute(
    private val vm: LibraryViewModel,
    private val playerState: State<PlayerState>,
    private val navController: NavHostController,
) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) {
        // Reading playerState.value during composition recomposes the screen on each state change.
        PartyLightsScreen(vm.player, playerState.value) { navController.popBackStack() }
    }
}

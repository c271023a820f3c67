/*
 * Shows the playback queue with the player, the current player state and the padding passed in at
 * construction, and returns to the previous destination by popping the back stack.
 */
package com.quatetix.player.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

import com.quatetix.player.playback.PlayerState
import com.quatetix.player.ui.screens.QueueScreen

internal class QueueRoute(
    private val vm: LibraryViewModel,
    private val inner: PaddingValues,
    private val playerState: State<PlayerState>,
    private val navController: NavHostController,
) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) {
        // The trailing lambda is the back callback, and the Boolean that popBackStack returns is
        // dropped.
        QueueScreen(
            player = vm.player,
            state = playerState.value,
            innerPadding = inner
        ) { navController.popBackStack() }
    }
}

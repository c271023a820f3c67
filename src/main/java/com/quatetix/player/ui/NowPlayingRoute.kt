/*
 * Connects the now-playing screen to the library view model, its player and the navigation
 * controller, turning each screen callback into a player call, a view-model update or a navigation
 * step.
 */
package com.quatetix.player.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

import com.quatetix.player.playback.PlayerState
import com.quatetix.player.ui.screens.NowPlayingScreen

/**
 * Built with its dependencies, then called as a composable; the AnimatedContentScope and
 * NavBackStackEntry arguments are not read.
 */
internal class NowPlayingRoute(
    private val vm: LibraryViewModel,
    private val playerState: State<PlayerState>,
    private val navController: NavHostController,
) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) {
        NowPlayingScreen(
            state = playerState.value,
            viewModel = vm,
            onBack = navController::popBackStack,
            onTogglePlay = vm.player::togglePlayPause,
            onSkipNext = { vm.player.skipToNext() },
            onSkipPrev = { vm.player.skipToPrevious() },
            onSaveToPlaylist = { pid ->
                vm.player.currentItem()?.let {
                    // Saving a track, liking and disliking act on the item current when the
                    // callback fires; if currentItem() returns null, nothing is added and no toast
                    // appears.
                    vm.addToPlaylist(pid, it)
                    vm.toast("Added to playlist")
                }
            },
            onToggleLike = { vm.player.currentItem()?.let(vm::toggleFavorite) },
            onToggleDislike = { vm.player.currentItem()?.let(vm::toggleDislike) },
            onSetSpeed = { vm.player.setSpeed(it) },
            onOpenQueue = { navController.navigate(Dest.Queue.route) },
            onOpenPartyLights = { navController.navigate(Dest.PartyLights.route) },
            onOpenEqualizer = EqualizerNavigation(navController),
        )
    }
}

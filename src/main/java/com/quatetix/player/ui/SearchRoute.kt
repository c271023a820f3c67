/*
 * Connects the search screen to the view model and navigation: album and artist picks open their
 * detail destinations, and a picked video is handed to the view model before the video player
 * destination opens.
 */
package com.quatetix.player.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

import com.quatetix.player.playback.PlayerState
import com.quatetix.player.ui.screens.SearchScreen

internal class SearchRoute(
    private val vm: LibraryViewModel,
    private val inner: PaddingValues,
    private val playerState: State<PlayerState>,
    private val navController: NavHostController,
) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) {
        // playerState.value is read during composition, so player changes recompose the screen;
        // for a video pick, vm.playVideo runs before the navigate call to the video player route.
        SearchScreen(
            viewModel = vm,
            playerState = playerState.value,
            innerPadding = inner,
            onBack = navController::popBackStack,
            onOpenAlbum = { navController.navigate(Dest.AlbumDetail.of(it)) },
            onOpenArtist = { navController.navigate(Dest.ArtistDetail.of(it)) },
            onPlayVideo = { item ->
                vm.playVideo(item)
                navController.navigate(Dest.VideoPlayer.route)
            }
        )
    }
}

/*
 * Renders VideosScreen as the content of a destination from the current LibraryState, the padding
 * and a click handler.
 */
package com.quatetix.player.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.quatetix.player.ui.screens.VideosScreen

class VideosScreenContent(
    private val inner: PaddingValues,
    private val libState: State<LibraryState>,
    private val vm: LibraryViewModel,
    private val navController: NavHostController,
) : @Composable (AnimatedContentScope, NavBackStackEntry) -> Unit {
    @Composable
    override fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) {
        // Reading libState.value here makes the screen recompose when the State changes, and the
        // VideoItemClickHandler built here shares this view model and NavHostController.
        VideosScreen(libState.value, inner, VideoItemClickHandler(vm, navController))
    }
}

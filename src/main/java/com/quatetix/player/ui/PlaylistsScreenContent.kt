/*
 * Renders PlaylistsScreen as the content of a destination, in the (AnimatedContentScope,
 * NavBackStackEntry) shape that Navigation Compose's composable builder accepts.
 */
package com.quatetix.player.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.quatetix.player.ui.screens.PlaylistsScreen

class PlaylistsScreenContent(
    private val vm: LibraryViewModel,
    private val inner: PaddingValues,
    private val navController: NavHostController,
) : @Composable (AnimatedContentScope, NavBackStackEntry) -> Unit {
    @Composable
    override fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) {
        // A new PlaylistDetailNavigation wraps the same NavHostController, so each id string the
        // screen passes to it navigates to its detail destination.
        PlaylistsScreen(vm, inner, PlaylistDetailNavigation(navController))
    }
}

/*
 * Builds the root screen: a Scaffold whose bottom navigation bar and floating mini player appear
 * only while the current route is one of the bottom destinations. Library, player and settings
 * state are collected here and passed, with the controller, radio view model and the Scaffold's
 * inner padding, to the graph builder, so the destinations get these same objects. The back-stack
 * entry is observed as state, so each navigation recomposes this function and re-evaluates the
 * selected tab and the bar's visibility.
 */
package com.quatetix.player.ui

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Icon
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.currentBackStackEntryAsState
import androidx.navigation.compose.rememberNavController
import com.quatetix.player.ui.components.MiniPlayer

@Composable
fun AuroraNavHost(vm: LibraryViewModel, radioVm: RadioViewModel) {
    val nav = rememberNavController()
    val libraryState = vm.state.collectAsStateSafe()
    val playerState = vm.player.state.collectAsStateSafe()
    val settings = vm.settings.collectAsStateSafe()

    val entry by nav.currentBackStackEntryAsState()
    val currentRoute = entry?.destination?.route
    // A null route, with no entry yet, matches no bottom destination, so the bar stays hidden.
    val showBottomBar = currentRoute in bottomDestinations.map { it.dest.route }

    Scaffold(
        bottomBar = {
            AnimatedVisibility(showBottomBar) {
                NavigationBar {
                    bottomDestinations.forEach { item ->
                        NavigationBarItem(
                            selected = currentRoute == item.dest.route,
                            onClick = {
                                nav.navigate(item.dest.route) {
                                    // Tab switches pop back to the start destination while saving
                                    // the popped stack, and launchSingleTop stops a second copy of
                                    // the same tab when it is tapped again.
                                    popUpTo(Dest.Music.route) { saveState = true }
                                    launchSingleTop = true
                                    // Brings back the stack previously saved for the target tab.
                                    restoreState = true
                                }
                            },
                            icon = { Icon(item.icon, contentDescription = item.label) },
                            label = { Text(item.label) }
                        )
                    }
                }
            }
        }
    ) { inner ->
        Box(Modifier.fillMaxSize()) {
            NavHost(
                navController = nav,
                startDestination = Dest.Music.route,
                modifier = Modifier.fillMaxSize(),
                builder = AuroraNavHostGraph(vm, inner, libraryState, playerState, nav, radioVm, settings)
            )
            // Uses the same condition as the bar, and the inner padding keeps the mini player
            // above the bar instead of under it.
            if (showBottomBar) {
                Box(
                    modifier = Modifier
                        .align(Alignment.BottomCenter)
                        .padding(inner)
                        .navigationBarsPadding()
                ) {
                    MiniPlayer(
                        state = playerState.value,
                        onClick = { nav.navigate(Dest.NowPlaying.route) },
                        onPlay = vm.player::togglePlayPause,
                        onClose = { vm.player.close() }
                    )
                }
            }
        }
    }
}

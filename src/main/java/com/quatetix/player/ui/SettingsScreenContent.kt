/*
 * Renders SettingsScreen as the content of a destination, reading the current Settings from a
 * State and wiring each control to a small callable object.
 */
package com.quatetix.player.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.quatetix.player.data.Settings
import com.quatetix.player.ui.screens.SettingsScreen

class SettingsScreenContent(
    private val inner: PaddingValues,
    private val vm: LibraryViewModel,
    private val settings: State<Settings>,
    private val navController: NavHostController,
) : @Composable (AnimatedContentScope, NavBackStackEntry) -> Unit {
    @Composable
    override fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) {
        // The arguments are positional, so their order must match SettingsScreen's parameters; the
        // four setters all write through the same view model, and only the equalizer entry
        // navigates.
        SettingsScreen(
            settings.value,
            inner,
            ThemeModeSetter(vm),
            DynamicColorSetter(vm),
            GaplessSetter(vm),
            EqEnabledSetter(vm),
            EqualizerNavigation(navController),
        )
    }
}

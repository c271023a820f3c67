/*
 * Action that takes no arguments and navigates the given NavHostController to the route held by
 * Dest.Equalizer.
 */
package com.quatetix.player.ui

import androidx.navigation.NavHostController

class EqualizerNavigation(
    private val navController: NavHostController,
) : () -> Unit {
    override fun invoke() {
        navController.navigate(Dest.Equalizer.route)
    }
}

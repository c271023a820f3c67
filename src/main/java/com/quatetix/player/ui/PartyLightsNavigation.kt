/*
 * Action that takes no arguments and navigates the NavHostController to Dest.PartyLights.route.
 */
package com.quatetix.player.ui

import androidx.navigation.NavHostController

class PartyLightsNavigation(
    private val navController: NavHostController,
) : () -> Unit {
    override fun invoke() {
        navController.navigate(Dest.PartyLights.route)
    }
}

/*
 * Action that takes no arguments and pops the top entry off the NavHostController back stack.
 */
package com.quatetix.player.ui

import androidx.navigation.NavHostController

class PopBackStackAction(
    private val navController: NavHostController,
) : () -> Unit {
    override fun invoke() {
        navController.popBackStack()
    }
}

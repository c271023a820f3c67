/*
 * Takes an id string, builds the destination with Dest.PlaylistDetail.of and navigates the
 * NavHostController there.
 */
package com.quatetix.player.ui

import androidx.navigation.NavHostController

class PlaylistDetailNavigation(
    private val navController: NavHostController,
) : (String) -> Unit {
    override fun invoke(id: String) {
        navController.navigate(Dest.PlaylistDetail.of(id))
    }
}

/*
 * Action that takes no arguments and calls skipToPrevious on the player the view model exposes.
 */
package com.quatetix.player.ui

class PreviousTrackAction(
    private val vm: LibraryViewModel,
) : () -> Unit {
    override fun invoke() {
        vm.player.skipToPrevious()
    }
}

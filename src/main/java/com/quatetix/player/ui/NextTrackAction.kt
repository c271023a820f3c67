/*
 * Action that takes no arguments and calls skipToNext on the player the view model exposes.
 */
package com.quatetix.player.ui

class NextTrackAction(
    private val vm: LibraryViewModel,
) : () -> Unit {
    override fun invoke() {
        vm.player.skipToNext()
    }
}

/*
 * Action that takes no arguments and calls toggleShuffle on the view model's player.
 */
package com.quatetix.player.ui

class ShuffleToggleAction(
    private val vm: LibraryViewModel,
) : () -> Unit {
    override fun invoke() {
        vm.player.toggleShuffle()
    }
}

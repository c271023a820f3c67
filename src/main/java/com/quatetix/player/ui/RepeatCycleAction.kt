/*
 * Action that takes no arguments and calls cycleRepeat on the view model's player.
 */
package com.quatetix.player.ui

class RepeatCycleAction(
    private val vm: LibraryViewModel,
) : () -> Unit {
    override fun invoke() {
        vm.player.cycleRepeat()
    }
}

/*
 * Passes a Boolean toggle value unchanged to the view model's setGapless.
 */
package com.quatetix.player.ui

class GaplessSetter(
    private val vm: LibraryViewModel,
) : (Boolean) -> Unit {
    override fun invoke(enabled: Boolean) {
        vm.setGapless(enabled)
    }
}

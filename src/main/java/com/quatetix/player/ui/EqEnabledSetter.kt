/*
 * Passes a Boolean toggle value unchanged to the view model's setEqEnabled.
 */
package com.quatetix.player.ui

class EqEnabledSetter(
    private val vm: LibraryViewModel,
) : (Boolean) -> Unit {
    override fun invoke(enabled: Boolean) {
        vm.setEqEnabled(enabled)
    }
}

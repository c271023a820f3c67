/*
 * Passes a Boolean from a settings control straight to the view model's setDynamicColor.
 */
package com.quatetix.player.ui

class DynamicColorSetter(
    private val vm: LibraryViewModel,
) : (Boolean) -> Unit {
    override fun invoke(enabled: Boolean) {
        vm.setDynamicColor(enabled)
    }
}

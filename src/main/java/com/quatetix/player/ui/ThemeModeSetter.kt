/*
 * Passes a chosen ThemeMode unchanged to the view model's setThemeMode.
 */
package com.quatetix.player.ui

import com.quatetix.player.ui.theme.ThemeMode

class ThemeModeSetter(
    private val vm: LibraryViewModel,
) : (ThemeMode) -> Unit {
    override fun invoke(themeMode: ThemeMode) {
        vm.setThemeMode(themeMode)
    }
}

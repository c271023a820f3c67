package com.quatetix.player.ui.theme

import androidx.compose.runtime.Composable

@Composable
fun AuroraTheme(themeMode: ThemeMode, dynamicColor: Boolean, content: @Composable () -> Unit) {
    TODO()
}

package com.quatetix.player.ui.screens

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.runtime.Composable
import com.quatetix.player.data.Settings
import com.quatetix.player.ui.theme.ThemeMode

@Composable
fun SettingsScreen(
    settings: Settings,
    inner: PaddingValues,
    onThemeMode: (ThemeMode) -> Unit,
    onDynamicColor: (Boolean) -> Unit,
    onGapless: (Boolean) -> Unit,
    onEqEnabled: (Boolean) -> Unit,
    onOpenEqualizer: () -> Unit,
) {
    TODO()
}

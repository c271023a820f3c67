/*
 * Immutable preferences record defaulting to system theme, dynamic color, gapless playback on and
 * equalizer off.
 */
package com.quatetix.player.data

import com.quatetix.player.ui.theme.ThemeMode

data class Settings(
    val themeMode: ThemeMode = ThemeMode.SYSTEM,
    val dynamicColor: Boolean = true,
    val gaplessPlayback: Boolean = true,
    val eqEnabled: Boolean = false,
    val eqPreset: Int = 0
)

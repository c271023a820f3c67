package com.quatetix.player.ui.theme

/** Stored by name in SettingsStore. */
enum class ThemeMode { SYSTEM, LIGHT, DARK }

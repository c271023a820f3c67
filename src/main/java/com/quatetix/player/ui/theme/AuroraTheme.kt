/*
 * Picks the app's Material 3 colour scheme. AuroraTheme first works out dark or light: DARK is
 * always dark, SYSTEM follows the device, and any other mode is light. With dynamic colour on and
 * Android 12 (API 31) or later, it uses the platform's dynamic schemes from the context. Otherwise
 * it uses the fixed dark and light palettes defined here, where roles not listed keep the Material
 * defaults.
 */
package com.quatetix.player.ui.theme

import android.os.Build
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.dynamicDarkColorScheme
import androidx.compose.material3.dynamicLightColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext

/** Navy of R.color.aurora_background, with violet and teal accents. */
private val Navy = Color(0xFF101726)

/**
 * Only this dark palette sets surfaceContainer. The light palette leaves it at lightColorScheme's
 * default.
 */
private val DarkColors = darkColorScheme(
    primary = Color(0xFFC4B5FD),
    onPrimary = Color(0xFF2E1065),
    primaryContainer = Color(0xFF4C3A8F),
    onPrimaryContainer = Color(0xFFEDE9FE),
    secondary = Color(0xFF5EEAD4),
    onSecondary = Color(0xFF003731),
    background = Navy,
    onBackground = Color(0xFFE2E8F0),
    surface = Navy,
    onSurface = Color(0xFFE2E8F0),
    surfaceVariant = Color(0xFF1E2940),
    onSurfaceVariant = Color(0xFFA5B1C8),
    surfaceContainer = Color(0xFF18213A),
)

private val LightColors = lightColorScheme(
    primary = Color(0xFF5B3FC4),
    onPrimary = Color.White,
    primaryContainer = Color(0xFFE6DEFF),
    onPrimaryContainer = Color(0xFF1C0062),
    secondary = Color(0xFF00796B),
    onSecondary = Color.White,
    background = Color(0xFFF6F7FB),
    onBackground = Navy,
    surface = Color(0xFFF6F7FB),
    onSurface = Navy,
    surfaceVariant = Color(0xFFE1E5F0),
    onSurfaceVariant = Color(0xFF444C5E),
)

@Composable
fun AuroraTheme(themeMode: ThemeMode, dynamicColor: Boolean, content: @Composable () -> Unit) {
    // For example, SYSTEM on a device set to dark gives dark, and DARK is dark whatever the device
    // setting.
    val dark = themeMode == ThemeMode.DARK || (themeMode == ThemeMode.SYSTEM && isSystemInDarkTheme())
    val context = LocalContext.current
    val colors = when {
        // Dynamic schemes need API 31 (S). On older devices a true dynamicColor is ignored and the
        // fixed palette is used.
        dynamicColor && Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ->
            if (dark) dynamicDarkColorScheme(context) else dynamicLightColorScheme(context)
        dark -> DarkColors
        else -> LightColors
    }
    MaterialTheme(colorScheme = colors, content = content)
}

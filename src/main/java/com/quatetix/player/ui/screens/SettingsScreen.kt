/*
 * Renders the settings from an immutable Settings snapshot and holds no state of its own. Each
 * change goes out through its callback, so the screen shows a new value only after the caller
 * recomposes it with updated settings. Theme mode is a radio group over every ThemeMode entry.
 * Dynamic colour, gapless playback and the equalizer are switches, and a last row opens the
 * equalizer screen. The whole Column scrolls vertically.
 */
package com.quatetix.player.ui.screens

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.selection.selectable
import androidx.compose.foundation.selection.selectableGroup
import androidx.compose.foundation.selection.toggleable
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ChevronRight
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.ListItem
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.unit.dp
import com.quatetix.player.data.Settings
import com.quatetix.player.ui.theme.ThemeMode

@OptIn(ExperimentalMaterial3Api::class)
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
    Column(Modifier.fillMaxSize().padding(inner).verticalScroll(rememberScrollState())) {
        TopAppBar(title = { Text("Settings") })
        Text("Theme", style = MaterialTheme.typography.titleSmall, modifier = Modifier.padding(horizontal = 16.dp))
        // selectableGroup marks the theme buttons as one radio group for accessibility, so they
        // are announced together.
        Row(Modifier.selectableGroup().padding(8.dp)) {
            // Buttons follow the enum's declaration order, and any constant added to ThemeMode
            // appears here without further changes.
            for (mode in ThemeMode.entries) {
                val selected = settings.themeMode == mode
                // The whole button-plus-label row is the click target, so tapping the label also
                // selects that mode.
                Row(
                    Modifier.selectable(selected, role = Role.RadioButton) { onThemeMode(mode) }.padding(end = 8.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    // With onClick null the RadioButton takes no taps itself. The parent's
                    // selectable handles them, which avoids two overlapping click targets.
                    RadioButton(selected, onClick = null, modifier = Modifier.padding(8.dp))
                    // Builds the label from the constant name, for example SYSTEM becomes
                    // "System".
                    Text(mode.name.lowercase().replaceFirstChar { it.uppercase() })
                }
            }
        }
        SwitchRow("Dynamic colour", settings.dynamicColor, onDynamicColor)
        SwitchRow("Gapless playback", settings.gaplessPlayback, onGapless)
        SwitchRow("Equalizer", settings.eqEnabled, onEqEnabled)
        ListItem(
            headlineContent = { Text("Open equalizer") },
            trailingContent = { Icon(Icons.Filled.ChevronRight, null) },
            modifier = Modifier.clickable(onClick = onOpenEqualizer),
        )
    }
}

@Composable
private fun SwitchRow(label: String, checked: Boolean, onChange: (Boolean) -> Unit) {
    // This follows the same pattern as the radio rows: the Switch has no handler, and the whole
    // ListItem is toggleable. toggleable calls onChange with the negated value, so a tap on a
    // checked row reports false.
    ListItem(
        headlineContent = { Text(label) },
        trailingContent = { Switch(checked, onCheckedChange = null) },
        modifier = Modifier.toggleable(checked, role = Role.Switch, onValueChange = onChange),
    )
}

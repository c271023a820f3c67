/*
 * Shows an equalizer bound to the current audio session: the session id from AudioSessionHolder
 * decides whether an EqualizerController exists, and each controller is released when the id
 * changes or the screen leaves. The enabled flag and selected preset live in local Compose state
 * seeded from the caller and echoed back through the callbacks. Band levels are mirrored in a
 * state list so the sliders redraw. Picking a preset applies it and re-reads every band, while
 * moving a slider writes straight to the controller; without a usable controller only an
 * explanatory message is shown.
 */
package com.quatetix.player.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Scaffold
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Slider
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import kotlin.math.roundToInt

import com.quatetix.player.audio.AudioSessionHolder
import com.quatetix.player.audio.EqualizerController
import com.quatetix.player.ui.collectAsStateSafe

/**
 * System equalizer with a preset picker and per-band sliders, plus an enable toggle in the top bar.
 *
 * [initialEnabled] / [initialPreset] seed the screen state; [onEnabledChange] / [onPresetChange]
 * report changes back to the caller.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun EqualizerScreen(
    initialEnabled: Boolean,
    initialPreset: Int,
    onEnabledChange: (Boolean) -> Unit,
    onPresetChange: (Int) -> Unit,
    onBack: () -> Unit
) {
    val sessionId by AudioSessionHolder.audioSessionId.collectAsStateSafe()
    // A session id of zero or less yields no controller; keying on sessionId builds a fresh
    // controller whenever the session changes.
    val eq = remember(sessionId) { if (sessionId > 0) EqualizerController(sessionId) else null }

    // Keyed on eq, so onDispose releases the previous controller when a new one replaces it, and
    // the current one when the screen leaves composition.
    DisposableEffect(eq) {
        onDispose { eq?.release() }
    }

    // Plain remember, not keyed on eq, so the toggle survives a session change and the effect
    // below pushes it into the new controller.
    var enabled by remember { mutableStateOf(initialEnabled) }
    var preset by remember { mutableStateOf(initialPreset) }
    // Keyed on eq so a new controller starts with an empty list, which the band-loading effect
    // below then fills.
    val bandLevels = remember(eq) { mutableStateListOf<Float>() }

    // Re-runs whenever the controller or the toggle changes, so the controller always follows the
    // local flag; there is nothing to undo on dispose.
    DisposableEffect(eq, enabled) {
        eq?.setEnabled(enabled)
        onDispose { }
    }
    // Runs after composition, so on the first frame the list is still empty and the sliders fall
    // back to 0 until this fills one entry per band.
    DisposableEffect(eq) {
        eq?.let { c ->
            bandLevels.clear()
            for (b in 0 until c.bandCount) bandLevels.add(c.getBandLevel(b).toFloat())
        }
        onDispose { }
    }

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("Equalizer") },
                navigationIcon = {
                    IconButton(onClick = onBack) { Icon(Icons.Filled.ArrowBack, contentDescription = "Back") }
                },
                actions = {
                    if (eq != null && eq.isAvailable) {
                        // Flipping it changes local state, which re-triggers the setEnabled
                        // effect, and reports the new value to the caller.
                        Switch(
                            checked = enabled,
                            onCheckedChange = {
                                enabled = it
                                onEnabledChange(it)
                            }
                        )
                    }
                }
            )
        }
    ) { inner ->
        if (eq == null || !eq.isAvailable) {
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(inner)
                    .padding(24.dp),
                contentAlignment = Alignment.Center
            ) {
                Text(
                    "Equalizer is unavailable. Start playing something first, or this device may not support audio effects.",
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    textAlign = TextAlign.Center
                )
            }
            // Leaves only the content lambda, so the top bar with its back button still renders.
            return@Scaffold
        }

        // Used as the slider range, so slider values are already in the units setBandLevel takes.
        val (minLv, maxLv) = eq.bandLevelRange()

        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(inner)
                .padding(16.dp)
        ) {
            // Presets
            Text("Presets", style = MaterialTheme.typography.titleMedium)
            Spacer(Modifier.height(8.dp))
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(48.dp),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.Top
            ) {
                // Only the first six names get chips; the chip index is the preset index, and
                // after usePreset each band is re-read so the sliders show the preset's levels.
                eq.presetNames.take(6).forEachIndexed { idx, name ->
                    FilterChip(
                        selected = preset == idx,
                        onClick = {
                            preset = idx
                            onPresetChange(idx)
                            eq.usePreset(idx)
                            for (b in bandLevels.indices) bandLevels[b] =
                                eq.getBandLevel(b).toFloat()
                        },
                        label = { Text(name) }
                    )
                }
            }

            Spacer(Modifier.height(24.dp))
            Text("Bands", style = MaterialTheme.typography.titleMedium)
            Spacer(Modifier.height(8.dp))

            // One slider row per band
            for (b in 0 until eq.bandCount) {
                // Integer division, so a centre frequency of 60000 is labelled "60 Hz".
                val freq = eq.centerFreq(b) / 1000
                Row(horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.CenterVertically) {
                    Text(
                        "${freq} Hz",
                        modifier = Modifier.width(72.dp),
                        style = MaterialTheme.typography.labelMedium
                    )
                    // Gives 0 while the list has not been filled yet.
                    val level = bandLevels.getOrElse(b) { 0f }
                    Slider(
                        value = level,
                        onValueChange = {
                            if (b in bandLevels.indices) {
                                // The index guard skips writes before the list is filled; the
                                // float is rounded and narrowed, so -149.6 is sent as -150.
                                bandLevels[b] = it
                                eq.setBandLevel(b, it.roundToInt().toShort())
                            }
                        },
                        valueRange = minLv.toFloat()..maxLv.toFloat(),
                        modifier = Modifier.weight(1f)
                    )
                }
            }
        }
    }
}

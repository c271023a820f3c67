/*
 * Stateless icon composables for the party controls, each a Material Icon with a fixed spoken
 * description and the caller's tint. Two of them pick the glyph and the description from state:
 * the auto-cycle icon from its on flag, and the play/pause icon from PlayerState.isPlaying,
 * showing Pause while playing so the icon names the action a tap would take.
 */
package com.quatetix.player.ui.screens

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material.icons.filled.Autorenew
import androidx.compose.material.icons.filled.Mic
import androidx.compose.material.icons.filled.Pause
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material.icons.filled.SkipNext
import androidx.compose.material.icons.filled.SkipPrevious
import androidx.compose.material.icons.filled.Sync
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import com.quatetix.player.playback.PlayerState

@Composable
fun PartyBackIcon(tint: Color) = Icon(Icons.Filled.ArrowBack, contentDescription = "Back", tint = tint)

@Composable
fun PartyMicIcon(tint: Color) = Icon(Icons.Filled.Mic, contentDescription = "Allow microphone", tint = tint)

/**
 * When off, the tint keeps its colour but drops to half alpha. For example, opaque white becomes
 * white at 0.5, so the off state reads as dimmed rather than recoloured.
 */
@Composable
fun PartyAutoIcon(on: Boolean, tint: Color) = Icon(
    if (on) Icons.Filled.Autorenew else Icons.Filled.Sync,
    contentDescription = if (on) "Auto-cycle on" else "Auto-cycle off",
    tint = if (on) tint else tint.copy(alpha = 0.5f),
)

@Composable
fun PartyPreviousIcon(tint: Color) = Icon(Icons.Filled.SkipPrevious, contentDescription = "Previous", tint = tint)

@Composable
fun PartyPlayPauseIcon(state: PlayerState, tint: Color) = Icon(
    if (state.isPlaying) Icons.Filled.Pause else Icons.Filled.PlayArrow,
    contentDescription = if (state.isPlaying) "Pause" else "Play",
    tint = tint,
)

@Composable
fun PartyNextIcon(tint: Color) = Icon(Icons.Filled.SkipNext, contentDescription = "Next", tint = tint)

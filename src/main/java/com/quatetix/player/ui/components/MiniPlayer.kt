/*
 * Draws a compact now-playing bar from PlayerState: artwork, title and artist, a play/pause button
 * and a close button. A tap on the bar, the play button and the close button each only call back
 * to the caller. The bar draws nothing while no media id is loaded.
 */
package com.quatetix.player.ui.components

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Pause
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.quatetix.player.playback.PlayerState

/** The bar above the bottom navigation while something is loaded; a tap opens Now Playing. */
@Composable
fun MiniPlayer(state: PlayerState, onClick: () -> Unit, onPlay: () -> Unit, onClose: () -> Unit) {
    // With no current media id the function returns before composing anything, so no empty bar
    // takes up space.
    if (state.currentMediaId == null) return
    Surface(Modifier.fillMaxWidth(), tonalElevation = 3.dp, shadowElevation = 4.dp) {
        // Clickable comes before padding, so the padded edge also opens Now Playing. The icon
        // buttons inside handle their own taps instead.
        Row(Modifier.clickable(onClick = onClick).padding(8.dp), verticalAlignment = Alignment.CenterVertically) {
            Artwork(state.artworkUri, Modifier.size(48.dp))
            // The weighted column takes the width left after the art and the buttons, so a long
            // title is cut with an ellipsis rather than pushing the buttons off the bar.
            Column(Modifier.weight(1f).padding(horizontal = 12.dp)) {
                Text(state.title, style = MaterialTheme.typography.titleSmall, maxLines = 1, overflow = TextOverflow.Ellipsis)
                Text(
                    state.artist,
                    style = MaterialTheme.typography.bodySmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
            }
            // The icon and its description follow isPlaying, but the same onPlay is called in both
            // states, so the caller decides whether to play or pause.
            IconButton(onClick = onPlay) {
                Icon(
                    if (state.isPlaying) Icons.Filled.Pause else Icons.Filled.PlayArrow,
                    contentDescription = if (state.isPlaying) "Pause" else "Play",
                )
            }
            IconButton(onClick = onClose) { Icon(Icons.Filled.Close, contentDescription = "Close") }
        }
    }
}

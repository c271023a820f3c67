/*
 * Shows the playing video full screen on black. A media3 PlayerView with its built-in controls is
 * hosted through AndroidView, and a back button and the current title are laid over it. The
 * factory creates the view once and enables its controller, update points the view at the
 * connection's shared controller, and onRelease detaches it. The overlay row is declared after the
 * view inside the Box, so it draws on top.
 */
package com.quatetix.player.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.viewinterop.AndroidView
import androidx.media3.ui.PlayerView
import com.quatetix.player.playback.PlayerConnection
import com.quatetix.player.playback.PlayerState

/** The playing video full screen, with media3's controls. */
@Composable
fun VideoPlayerScreen(player: PlayerConnection, state: PlayerState, onBack: () -> Unit) {
    Box(Modifier.fillMaxSize().background(Color.Black)) {
        // update runs after the factory and again on later recompositions, reassigning
        // player.controller each time it runs.
        AndroidView(
            factory = { PlayerView(it).apply { useController = true } },
            modifier = Modifier.fillMaxSize(),
            // The view only detaches from the shared controller; the connection outlives the screen.
            onRelease = { it.player = null },
            update = { it.player = player.controller },
        )
        // The Box fills the whole screen, so statusBarsPadding keeps the back button and title
        // below the status bar. Both are white to stand out against the black background.
        Row(Modifier.statusBarsPadding(), verticalAlignment = Alignment.CenterVertically) {
            IconButton(onClick = onBack) { Icon(Icons.Filled.ArrowBack, contentDescription = "Back", tint = Color.White) }
            Text(state.title, color = Color.White, maxLines = 1, overflow = TextOverflow.Ellipsis)
        }
    }
}

package com.quatetix.player.ui.screens

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.dp
import com.quatetix.player.playback.PlayerConnection
import com.quatetix.player.playback.PlayerState

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun QueueScreen(player: PlayerConnection, state: PlayerState, innerPadding: PaddingValues, onBack: () -> Unit) {
    val dragIndex = remember { mutableIntStateOf(-1) }
    val dragOffset = remember { mutableFloatStateOf(0f) }
    val revision = remember { mutableIntStateOf(0) }
    // Read again after each remove or move (revision) and each player change.
    val queue = remember(revision.intValue, state) { player.queue() }
    val rowHeightPx = with(LocalDensity.current) { ROW_HEIGHT.toPx() }
    // Kept while the queue and its current item stay the same, so a player tick doesn't restart
    // a row's drag gesture.
    val row = remember(queue, state.currentIndex, rowHeightPx) {
        QueueRowContent(queue, state, dragIndex, dragOffset, player, queue, revision, rowHeightPx)
    }
    Column(Modifier.fillMaxSize().padding(top = innerPadding.calculateTopPadding())) {
        TopAppBar(
            title = { Text("Queue") },
            navigationIcon = {
                IconButton(onClick = onBack) { Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Back") }
            },
            windowInsets = WindowInsets(0),
        )
        LazyColumn(contentPadding = PaddingValues(bottom = innerPadding.calculateBottomPadding())) {
            items(queue.size) { with(row) { invoke(it) } }
        }
    }
}

/** The height of one queue row; dragging a row half of it moves the row one place. */
internal val ROW_HEIGHT = 72.dp

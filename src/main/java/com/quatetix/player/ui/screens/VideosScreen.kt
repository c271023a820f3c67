/*
 * Lists the library's videos from a LibraryState snapshot, or a centred "No videos found" when
 * there are none. Rows are keyed by video id and show title and duration, and a tap passes the
 * video to onClick. formatDuration turns milliseconds into minutes and seconds.
 */
package com.quatetix.player.ui.screens

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Movie
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import com.quatetix.player.model.VideoItem
import com.quatetix.player.ui.LibraryState

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun VideosScreen(state: LibraryState, inner: PaddingValues, onClick: (VideoItem) -> Unit) {
    Column(Modifier.fillMaxSize().padding(inner)) {
        TopAppBar(title = { Text("Videos") })
        if (state.videos.isEmpty()) {
            Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) { Text("No videos found") }
        } else {
            LazyColumn(Modifier.fillMaxSize()) {
                items(state.videos, key = { it.id }) { v ->
                    SimpleRow(v.title, formatDuration(v.durationMs), { Icon(Icons.Filled.Movie, null) }) { onClick(v) }
                }
            }
        }
    }
}

/** m:ss, e.g. 75000 -> "1:15". */
internal fun formatDuration(ms: Long): String {
    // Integer division drops leftover milliseconds, so 75999 becomes 75 s and "1:15". Minutes
    // aren't folded into hours, so 3725000 ms gives "62:05".
    val s = ms / 1000
    return "%d:%02d".format(s / 60, s % 60)
}

/*
 * Builds the full-screen player: artwork, title, a seek slider with times, transport controls,
 * speed chips, like, dislike, save-to-playlist and sleep-timer controls, shortcuts to queue, party
 * lights and equaliser, and a lyrics panel. Playback values come from PlayerState, while
 * favourites, dislikes, playlists and lyrics are collected from the view model. Lyrics are
 * requested again whenever the current track or the library's track list changes. The line for the
 * current position is highlighted and scrolled into view. Buttons either call the screen's
 * callbacks or call the view model and its player directly.
 */
package com.quatetix.player.ui.screens

import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.automirrored.filled.PlaylistAdd
import androidx.compose.material.icons.automirrored.filled.QueueMusic
import androidx.compose.material.icons.filled.Bedtime
import androidx.compose.material.icons.filled.Celebration
import androidx.compose.material.icons.filled.Equalizer
import androidx.compose.material.icons.filled.Favorite
import androidx.compose.material.icons.filled.FavoriteBorder
import androidx.compose.material.icons.filled.Pause
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material.icons.filled.Repeat
import androidx.compose.material.icons.filled.RepeatOne
import androidx.compose.material.icons.filled.Shuffle
import androidx.compose.material.icons.filled.SkipNext
import androidx.compose.material.icons.filled.SkipPrevious
import androidx.compose.material.icons.filled.ThumbDown
import androidx.compose.material.icons.filled.ThumbDownOffAlt
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Slider
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.semantics.selected
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.media3.common.Player
import com.quatetix.player.playback.PlayerState
import com.quatetix.player.ui.LibraryViewModel
import com.quatetix.player.ui.RepeatCycleAction
import com.quatetix.player.ui.SeekToAction
import com.quatetix.player.ui.ShuffleToggleAction
import com.quatetix.player.ui.collectAsStateSafe
import com.quatetix.player.ui.components.Artwork

/**
 * Speeds offered as chips, in order; the chip equal to state.speed is shown selected.
 */
private val SPEEDS = listOf(0.5f, 0.75f, 1f, 1.25f, 1.5f, 2f)

@Composable
fun NowPlayingScreen(
    state: PlayerState,
    viewModel: LibraryViewModel,
    onBack: () -> Unit,
    onTogglePlay: () -> Unit,
    onSkipNext: () -> Unit,
    onSkipPrev: () -> Unit,
    onSaveToPlaylist: (String) -> Unit,
    onToggleLike: () -> Unit,
    onToggleDislike: () -> Unit,
    onSetSpeed: (Float) -> Unit,
    onOpenQueue: () -> Unit,
    onOpenPartyLights: () -> Unit,
    onOpenEqualizer: () -> Unit,
) {
    // Null while nothing is current. In that case liked is false, no lyrics load, and the lyrics
    // panel and import button are hidden.
    val trackId = state.currentTrackId
    val library by viewModel.state.collectAsStateSafe()
    val disliked by viewModel.playlistStore.disliked.collectAsStateSafe()
    val playlists by viewModel.playlists.collectAsStateSafe()
    val lyrics by viewModel.lyrics.collectAsStateSafe()
    // True only when a favourites playlist exists and holds the current track id.
    val liked = trackId != null && favoritesOf(viewModel)?.trackIds?.contains(trackId) == true
    // Re-runs when the track or the library list changes, so lyrics load once the library holds
    // the current track. An id that is not found in the library loads nothing.
    LaunchedEffect(trackId, library.tracks) {
        library.tracks.firstOrNull { it.id == trackId }?.let(viewModel::loadLyrics)
    }
    // A cancelled pick returns null and is ignored, as is any pick made while no track id is set.
    val picker = rememberLauncherForActivityResult(ActivityResultContracts.OpenDocument()) { uri ->
        if (uri != null && trackId != null) viewModel.importLyrics(trackId, uri)
    }
    // Holds the slider position while the user drags; null means the slider follows playback.
    var seeking by remember { mutableStateOf<Float?>(null) }
    // Names the open dropdown, "save", "sleep" or "" for none, so at most one of the two menus is
    // open at a time.
    var menu by remember { mutableStateOf("") }
    // At least 1ms, so the slider range is never empty. For example, a durationMs of 0 gives the
    // range 0f..1f.
    val duration = state.durationMs.coerceAtLeast(1).toFloat()
    val dim = MaterialTheme.colorScheme.onSurfaceVariant
    val on = MaterialTheme.colorScheme.primary

    Column(
        Modifier.fillMaxSize().statusBarsPadding().verticalScroll(rememberScrollState()).padding(16.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Row(Modifier.fillMaxWidth()) {
            IconButton(onClick = onBack) { Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Back") }
        }
        Artwork(state.artworkUri, Modifier.fillMaxWidth(0.8f).aspectRatio(1f), 24.dp)
        Text(state.title, Modifier.padding(top = 16.dp), style = MaterialTheme.typography.headlineSmall, textAlign = TextAlign.Center)
        Text(state.artist, style = MaterialTheme.typography.titleMedium, color = dim)
        // While dragging, the slider shows seeking; otherwise it shows the playback position
        // clamped into 0..duration. On release the drag position goes through SeekToAction, and
        // seeking is cleared so the slider returns to the player's position.
        Slider(
            value = seeking ?: state.positionMs.toFloat().coerceIn(0f, duration),
            onValueChange = { seeking = it },
            onValueChangeFinished = { seeking?.let { SeekToAction(viewModel)(it.toLong()) }; seeking = null },
            valueRange = 0f..duration,
        )
        Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween) {
            // The left time follows the drag, so the user sees the target position before letting
            // go.
            Text(mmss(seeking?.toLong() ?: state.positionMs), style = MaterialTheme.typography.labelMedium)
            Text(mmss(state.durationMs), style = MaterialTheme.typography.labelMedium)
        }
        Row(verticalAlignment = Alignment.CenterVertically) {
            // Maps the repeat mode to the button's description; any mode other than one or all
            // reads as off.
            val repeat = when (state.repeatMode) { Player.REPEAT_MODE_ONE -> "Repeat one"; Player.REPEAT_MODE_ALL -> "Repeat all"; else -> "Repeat off" }
            ToggleIcon(Icons.Filled.Shuffle, if (state.shuffle) "Shuffle on" else "Shuffle off", state.shuffle, ShuffleToggleAction(viewModel))
            // Previous and next pass true for on, so they are always tinted primary. Shuffle and
            // repeat light up only while active.
            ToggleIcon(Icons.Filled.SkipPrevious, "Previous", true, onSkipPrev)
            IconButton(onClick = onTogglePlay, Modifier.size(72.dp)) {
                Icon(
                    if (state.isPlaying) Icons.Filled.Pause else Icons.Filled.PlayArrow,
                    contentDescription = if (state.isPlaying) "Pause" else "Play",
                    modifier = Modifier.size(48.dp),
                )
            }
            ToggleIcon(Icons.Filled.SkipNext, "Next", true, onSkipNext)
            // The repeat-one icon shows only for REPEAT_MODE_ONE, while the button is lit for both
            // one and all.
            ToggleIcon(if (state.repeatMode == Player.REPEAT_MODE_ONE) Icons.Filled.RepeatOne else Icons.Filled.Repeat, repeat, state.repeatMode != Player.REPEAT_MODE_OFF, RepeatCycleAction(viewModel))
        }
        FlowRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            // Whole speeds drop their decimals: 1f is labelled "1x" and 2f "2x", while 0.75f stays
            // "0.75x".
            SPEEDS.forEach { v ->
                val label = (if (v % 1f == 0f) v.toInt().toString() else v.toString()) + "x"
                FilterChip(state.speed == v, onClick = { onSetSpeed(v) }, label = { Text(label) })
            }
        }
        Row(verticalAlignment = Alignment.CenterVertically) {
            IconButton(onClick = onToggleLike) {
                Icon(
                    if (liked) Icons.Filled.Favorite else Icons.Filled.FavoriteBorder,
                    contentDescription = if (liked) "Unlike" else "Like",
                    tint = if (liked) on else dim,
                )
            }
            val isDisliked = trackId in disliked
            IconButton(onClick = onToggleDislike) {
                Icon(
                    if (isDisliked) Icons.Filled.ThumbDown else Icons.Filled.ThumbDownOffAlt,
                    contentDescription = if (isDisliked) "Remove dislike" else "Dislike",
                    tint = if (isDisliked) on else dim,
                )
            }
            Box {
                // Opening sets menu to "save"; choosing a playlist closes the menu and passes the
                // playlist's id to onSaveToPlaylist.
                ToggleIcon(Icons.AutoMirrored.Filled.PlaylistAdd, "Save to playlist", false) { menu = "save" }
                DropdownMenu(menu == "save", onDismissRequest = { menu = "" }) {
                    playlists.forEach { p ->
                        DropdownMenuItem(text = { Text(p.name) }, onClick = { menu = ""; onSaveToPlaylist(p.id) })
                    }
                }
            }
            Box {
                ToggleIcon(Icons.Filled.Bedtime, "Sleep timer", state.sleepTimerActive) { menu = "sleep" }
                DropdownMenu(menu == "sleep", onDismissRequest = { menu = "" }) {
                    // Offers 15, 30 and 60 minutes, passed to setSleepTimer as whole minutes, plus
                    // stopping at the end of the track. Cancel is listed only while a timer is
                    // running.
                    listOf(15, 30, 60).forEach { m ->
                        DropdownMenuItem(text = { Text("$m minutes") }, onClick = { menu = ""; viewModel.player.setSleepTimer(m) })
                    }
                    DropdownMenuItem(text = { Text("End of track") }, onClick = { menu = ""; viewModel.player.sleepAfterCurrentTrack() })
                    if (state.sleepTimerActive) {
                        DropdownMenuItem(text = { Text("Cancel") }, onClick = { menu = ""; viewModel.player.cancelSleepTimer() })
                    }
                }
            }
            if (state.sleepTimerActive) {
                // Shows "End of track" in that mode; otherwise it shows the remaining time, so
                // 90_000 ms reads as 1:30.
                Text(if (state.sleepAfterCurrentTrack) "End of track" else mmss(state.sleepTimerRemainingMs), color = on)
            }
        }
        Row {
            ToggleIcon(Icons.AutoMirrored.Filled.QueueMusic, "Queue", false, onOpenQueue)
            ToggleIcon(Icons.Filled.Celebration, "Party lights", false, onOpenPartyLights)
            ToggleIcon(Icons.Filled.Equalizer, "Equalizer", false, onOpenEqualizer)
        }
        if (trackId != null) {
            val lines = lyrics?.lines.orEmpty()
            // -1 when there are no lyrics; otherwise it is the index that lyrics gives for the
            // current position.
            val active = lyrics?.activeIndex(state.positionMs) ?: -1
            val listState = rememberLazyListState()
            // Scrolls to the active line each time the index changes; -1 is skipped so the list
            // stays where it is.
            LaunchedEffect(active) { if (active >= 0) listState.animateScrollToItem(active) }
            if (lines.isEmpty()) {
                Text("No lyrics", color = dim)
            } else {
                LazyColumn(Modifier.fillMaxWidth().height(200.dp), listState) {
                    // The active line is bold, coloured primary and marked selected in semantics,
                    // so accessibility services can tell it apart from the other lines.
                    itemsIndexed(lines) { i, line ->
                        Text(
                            line.text,
                            Modifier.fillMaxWidth().padding(vertical = 4.dp).semantics { selected = i == active },
                            color = if (i == active) on else dim,
                            fontWeight = if (i == active) FontWeight.Bold else null,
                            textAlign = TextAlign.Center,
                        )
                    }
                }
            }
            TextButton(onClick = { picker.launch(arrayOf("*/*")) }) { Text("Import lyrics") }
        }
        // Leaves space below the last control at the end of the scroll.
        Spacer(Modifier.height(32.dp))
    }
}

/** An icon button tinted primary while [on]; its description names the state. */
@Composable
private fun ToggleIcon(icon: ImageVector, description: String, on: Boolean, onClick: () -> Unit) {
    // Plain action buttons pass on = false, which keeps them in the dim colour.
    IconButton(onClick = onClick) {
        Icon(
            icon,
            contentDescription = description,
            tint = if (on) MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.onSurfaceVariant,
        )
    }
}

/**
 * Minutes are not wrapped into hours: 125_000 ms gives 2:05, and 3_725_000 ms gives 62:05.
 */
private fun mmss(ms: Long) = "%d:%02d".format(ms / 60_000, ms / 1000 % 60)

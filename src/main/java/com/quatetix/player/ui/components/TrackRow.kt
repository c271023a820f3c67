package com.quatetix.player.ui.components

import androidx.compose.runtime.Composable
import com.quatetix.player.model.Track
import com.quatetix.player.ui.screens.SearchTrackMenu

@Composable
fun TrackRow(
    track: Track,
    active: Boolean,
    favorite: Boolean,
    onPlay: () -> Unit,
    onFavorite: () -> Unit,
    menu: SearchTrackMenu,
) {
    TODO()
}

package com.quatetix.player.ui.screens

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.runtime.Composable
import com.quatetix.player.model.VideoItem
import com.quatetix.player.ui.LibraryState

@Composable
fun VideosScreen(state: LibraryState, inner: PaddingValues, onClick: (VideoItem) -> Unit) {
    TODO()
}

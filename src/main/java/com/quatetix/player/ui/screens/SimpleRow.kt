package com.quatetix.player.ui.screens

import androidx.compose.runtime.Composable
import com.quatetix.player.model.Album

@Composable
fun SimpleRow(title: String, subtitle: String, leading: @Composable () -> Unit, onClick: () -> Unit) {
    TODO()
}

@Composable
fun AlbumCover(album: Album) {
    TODO()
}

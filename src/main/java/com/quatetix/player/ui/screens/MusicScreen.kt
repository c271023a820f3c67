package com.quatetix.player.ui.screens

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.runtime.Composable
import com.quatetix.player.playback.PlayerState
import com.quatetix.player.ui.LibraryState
import com.quatetix.player.ui.LibraryViewModel

@Composable
fun MusicScreen(
    vm: LibraryViewModel,
    state: LibraryState,
    playerState: PlayerState,
    inner: PaddingValues,
    onOpenAlbum: (Long) -> Unit,
    onOpenArtist: (String) -> Unit,
    onOpenFolder: (String) -> Unit,
    onSearch: () -> Unit,
) {
    TODO()
}

package com.quatetix.player.ui.screens

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.runtime.Composable
import com.quatetix.player.ui.LibraryViewModel

@Composable
fun PlaylistsScreen(vm: LibraryViewModel, inner: PaddingValues, onOpen: (String) -> Unit) {
    TODO()
}

package com.quatetix.player.ui.components

import android.net.Uri
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

@Composable
fun Artwork(uri: Uri?, modifier: Modifier = Modifier, corner: Dp = 8.dp) {
    TODO()
}

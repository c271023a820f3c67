package com.quatetix.player.ui

import androidx.compose.ui.graphics.vector.ImageVector

/** A bottom-navigation destination: a [dest], a visible [label], and an [icon]. */
data class BottomDest(val dest: Dest, val label: String, val icon: ImageVector)

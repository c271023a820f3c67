/*
 * Turns a per-item span function into the index-based span callback a lazy grid takes, by wrapping
 * it in AlbumGridSpanAt.
 */
package com.quatetix.player.ui.screens

import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridItemSpanScope

private fun <T> albumGridSpanAt(
    items: List<T>,
    span: (LazyGridItemSpanScope, T) -> GridItemSpan,
): (LazyGridItemSpanScope, Int) -> GridItemSpan = AlbumGridSpanAt(span, items)

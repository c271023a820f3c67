/*
 * Adapts per-item lambdas into the index-based callbacks a lazy grid takes, and draws one album
 * cell. Each adapter holds a list and answers by reading items[index], so the index must fall
 * inside that list or the lookup throws. AlbumGridItem lays out a clickable column with square
 * artwork, the title and the artist, and sends clicks to onOpen with the album's id.
 */
package com.quatetix.player.ui.screens

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.foundation.lazy.grid.LazyGridItemSpanScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

import com.quatetix.player.model.Album
import com.quatetix.player.ui.components.Artwork

/**
 * Index adapters for the lazy grid's items.
 */
class AlbumGridSpanAt<T>(
    private val span: (LazyGridItemSpanScope, T) -> GridItemSpan,
    private val items: List<T>,
) : (LazyGridItemSpanScope, Int) -> GridItemSpan {
    /**
     * The span comes from the item at the index, and the grid's span scope is passed through
     * unchanged.
     */
    override fun invoke(scope: LazyGridItemSpanScope, index: Int): GridItemSpan =
        span(scope, items[index])
}

class AlbumGridContentTypeAt<T>(
    private val contentType: (T) -> Any?,
    private val items: List<T>,
) : ((Int) -> Any?) {
    override fun invoke(index: Int): Any? = contentType(items[index])
}

internal class AlbumGridItem(
    private val items: List<Album>,
    private val onOpen: (Long) -> Unit,
) : @Composable (LazyGridItemScope, Int) -> Unit {
    @Composable
    override fun invoke(scope: LazyGridItemScope, index: Int) {
        val album = items[index]
        // Keyed on onOpen and album, so the action is rebuilt only when one of them changes and
        // the clickable keeps the same lambda across recompositions.
        val open = remember(onOpen, album) { AlbumOpenAction(onOpen, album) }
        Column(Modifier.clickable(onClick = open)) {
            // aspectRatio(1f) makes the artwork square, as tall as the cell is wide.
            Artwork(
                album.artUri,
                Modifier.fillMaxWidth().aspectRatio(1f),
                16.dp,
            )
            Spacer(Modifier.size(6.dp))
            // Title and artist each stay on one line and end in an ellipsis when too long.
            Text(album.title, style = MaterialTheme.typography.titleMedium, maxLines = 1, overflow = TextOverflow.Ellipsis)
            Text(album.artist, style = MaterialTheme.typography.bodyMedium, maxLines = 1, overflow = TextOverflow.Ellipsis, color = MaterialTheme.colorScheme.onSurfaceVariant)
        }
    }
}

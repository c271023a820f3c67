/*
 * Renders one album row of a lazy list by index: title, an artist and song-count subtitle, the
 * cover, and an open handler.
 */
package com.quatetix.player.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

import com.quatetix.player.model.Album

/** Per-row content producer for an [Album] list. */
class AlbumItemContent(
    private val items: List<Album>,
    private val onOpenAlbum: (Album) -> Unit,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        val a = items[index]
        // The open handler is remembered per callback and album, so recomposition reuses it until
        // either changes.
        SimpleRow(
            a.title,
            "${a.artist} \u2022 ${a.trackCount} songs",
            { AlbumCover(a) },
            remember(onOpenAlbum, a) { AlbumOpenLambda(onOpenAlbum, a) },
        )
    }
}

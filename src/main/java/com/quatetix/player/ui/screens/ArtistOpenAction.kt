/*
 * Click actions that bind an artist or album to an open callback. Each call forwards the artist's
 * name, the album's id, or the whole album.
 */
package com.quatetix.player.ui.screens

import com.quatetix.player.model.Album
import com.quatetix.player.model.Artist

/** Click actions for list and grid items. */
class ArtistOpenAction(
    private val onOpen: (String) -> Unit,
    private val artist: Artist,
) : () -> Unit {
    override fun invoke() = onOpen(artist.name)
}

internal class AlbumOpenAction(
    private val onOpen: (Long) -> Unit,
    private val album: Album,
) : () -> Unit {
    override fun invoke() = onOpen(album.id)
}

internal class AlbumOpenLambda(
    private val onOpen: (Album) -> Unit,
    private val album: Album,
) : () -> Unit {
    override fun invoke() = onOpen(album)
}

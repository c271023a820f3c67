package com.quatetix.player.ui.screens

import com.quatetix.player.model.Album

/** Album grid key: the album's id. */
val albumIdSelector = { album: Album -> album.id }

package com.quatetix.player.ui.screens

import com.quatetix.player.model.Artist

/** Artist list key: the artist's name. */
val artistNameSelector = { artist: Artist -> artist.name }

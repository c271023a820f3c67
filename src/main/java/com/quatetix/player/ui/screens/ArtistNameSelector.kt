package com.quatetix.player.ui.screens

import com.quatetix.player.model.Artist

/** Artist list key: the artist's name. */
private val artistNameSelector   = { artist: Artist -> artist.name }

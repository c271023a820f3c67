package com.quatetix.player.ui.screens

/** Artists list: default content type (none). */
private fun <T> artistListNoContentType(item: T? = null): Nothing? = null

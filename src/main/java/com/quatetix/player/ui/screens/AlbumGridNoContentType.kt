package com.quatetix.player.ui.screens

/** Album grid: default content type (none). */
private fun <T> albumGridNoContentType(item: T? = null): Nothing? = null

package com.quatetix.player.ui.screens

/** Artists list: default content type (none). */
private fun <T> artistListNoKey(item: T? = null): Nothing? = null

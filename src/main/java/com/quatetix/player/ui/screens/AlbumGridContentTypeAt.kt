/*
 * Wraps a per-item content-type function as an index lookup over a list.
 */
package com.quatetix.player.ui.screens

private fun <T> albumGridContentTypeAt(
    items: List<T>,
    contentType: (T) -> Any?,
): (Int) -> Any? = AlbumGridContentTypeAt(contentType, items)

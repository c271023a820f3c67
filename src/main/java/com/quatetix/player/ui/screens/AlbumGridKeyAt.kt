package com.quatetix.player.ui.screens

/** Key adapter: looks up the key of the item at an index. */
class AlbumGridKeyAt<T>(
    private val key: (T) -> Any,
    private val items: List<T>,
) : (Int) -> Any {
    /**
     * Throws IndexOutOfBoundsException when index is outside items, so the grid's item count must
     * be items.size.
     */
    override fun invoke(index: Int): Any = key(items[index])
}

fun <T> albumGridKeyAt(items: List<T>, key: (T) -> Any): (Int) -> Any =
    AlbumGridKeyAt(key, items)

/*
 * Maps an index to the key of the item at that position.
 */
package com.quatetix.player.ui.screens

class ArtistListKeyAt<T>(
    private val key: (T) -> Any,
    private val items: List<T>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}

package com.quatetix.player.ui.screens

/** Forwards [invoke] to the user-supplied key producer on [items]'s
 *  matching element. */
class ItemKeyAt(
    private val key: (Any?) -> Any,
    private val items: List<*>,
) : (Int) -> Any {
    /**
     * The index picks the element, and key sees that element rather than the index.
     */
    override fun invoke(index: Int) = key(items[index])
}

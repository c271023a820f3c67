package com.quatetix.player.ui.screens

/** Forwards [invoke] to the user-supplied contentType producer on [items]'s
 *  matching element. */
class ItemContentTypeAt(
    private val contentType: (Any?) -> Any?,
    private val items: List<*>,
) : (Int) -> Any? {
    /**
     * The index must lie within items' bounds, or items[index] throws before contentType runs.
     */
    override fun invoke(index: Int) = contentType(items[index])
}

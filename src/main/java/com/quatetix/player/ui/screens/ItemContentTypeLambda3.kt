package com.quatetix.player.ui.screens

/** Forwards [invoke] to the user-supplied contentType producer on [items]'s
 *  matching element. */
class ItemContentTypeLambda3(
    private val contentType: (Any?) -> Any?,
    private val items: List<*>,
) : (Int) -> Any? {
    /**
     * The index must lie within items' bounds, or items[it] throws before contentType runs.
     */
    override fun invoke(it: Int) = contentType(items[it])
}

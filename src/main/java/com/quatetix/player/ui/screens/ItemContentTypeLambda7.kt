package com.quatetix.player.ui.screens

/**
 * This forwards like ItemContentTypeLambda3: the index picks the element passed to contentType.
 */
class ItemContentTypeLambda7(
    private val contentType: (Any?) -> Any?,
    private val items: List<*>,
) : (Int) -> Any? {
    override fun invoke(it: Int) = contentType(items[it])
}

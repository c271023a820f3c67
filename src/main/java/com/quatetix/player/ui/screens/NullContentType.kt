package com.quatetix.player.ui.screens

/** Per-item producer that always returns `null`. */
object NullContentType : (Any?) -> Any? {
    /**
     * Every item gets the same null result, whatever its value.
     */
    override fun invoke(item: Any?) = null
}

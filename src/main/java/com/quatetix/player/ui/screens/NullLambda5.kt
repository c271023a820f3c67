package com.quatetix.player.ui.screens

/** Per-item producer that always returns `null`. */
object NullLambda5 : (Any?) -> Any? {
    /**
     * Every item gets the same null result, whatever its value.
     */
    override fun invoke(it: Any?) = null
}

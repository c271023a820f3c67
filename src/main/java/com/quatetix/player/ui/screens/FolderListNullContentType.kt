package com.quatetix.player.ui.screens

// Default content type for folder list items: none.
internal object FolderListNullContentType : (Any?) -> Nothing? {
    /**
     * Returning null gives every item the same content type.
     */
    override fun invoke(item: Any?): Nothing? {
        return null
    }
}

/*
 * Adapts a per-folder content-type function into an index-based one by first looking the folder up
 * in the list.
 */
package com.quatetix.player.ui.screens

import com.quatetix.player.model.Folder

internal class FolderListContentTypeLambda(
    private val contentType: (Folder) -> Any?,
    private val items: List<Folder>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        return contentType(items[index])
    }
}

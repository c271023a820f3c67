/*
 * Turns a per-folder key function into an index-based one; the index must be within the list's
 * bounds.
 */
package com.quatetix.player.ui.screens

import com.quatetix.player.model.Folder

internal class FolderListKeyLambda(
    private val key: (Folder) -> Any,
    private val items: List<Folder>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any {
        return key(items[index])
    }
}

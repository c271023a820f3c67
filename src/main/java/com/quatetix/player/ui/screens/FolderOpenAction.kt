/*
 * A no-argument callback that passes the stored folder's path to the open handler each time it is
 * invoked.
 */
package com.quatetix.player.ui.screens

import com.quatetix.player.model.Folder

internal class FolderOpenAction(
    private val onOpen: (String) -> Unit,
    private val folder: Folder,
) : () -> Unit {
    override fun invoke() {
        onOpen(folder.path)
    }
}

/*
 * A function object that maps each folder to its path string.
 */
package com.quatetix.player.ui.screens

import com.quatetix.player.model.Folder

internal object FolderPathSelector : (Folder) -> String {
    override fun invoke(folder: Folder): String {
        return folder.path
    }
}

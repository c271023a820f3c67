/*
 * Lists the library's playlists from the view model's flow and routes every change back through
 * the view model: create, rename, delete, and open via onOpen with the playlist id. Two remembered
 * values drive the dialogs. creating shows an empty NameDialog wired to createPlaylist, and
 * renaming holds the playlist being renamed and prefills its name. The dialogs are emitted after
 * the Column, outside the list, so they overlay the screen. NameDialog calls onConfirm and then
 * onDismiss, and that onDismiss clears the flag that opened it, so confirming also closes the
 * dialog.
 */
package com.quatetix.player.ui.screens

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material.icons.filled.Favorite
import androidx.compose.material.icons.filled.QueueMusic
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.ListItem
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import com.quatetix.player.data.PlaylistStore
import com.quatetix.player.model.Playlist
import com.quatetix.player.ui.LibraryViewModel
import com.quatetix.player.ui.collectAsStateSafe

/** The playlists, Favourites first; Favourites can be neither renamed nor deleted. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun PlaylistsScreen(vm: LibraryViewModel, inner: PaddingValues, onOpen: (String) -> Unit) {
    val playlists by vm.playlists.collectAsStateSafe()
    // Plain remember, not rememberSaveable: an open dialog is lost if the screen leaves
    // composition or the activity is recreated.
    var creating by remember { mutableStateOf(false) }
    var renaming by remember { mutableStateOf<Playlist?>(null) }
    Column(Modifier.fillMaxSize().padding(inner)) {
        TopAppBar(
            title = { Text("Playlists") },
            actions = {
                IconButton(onClick = { creating = true }) { Icon(Icons.Filled.Add, contentDescription = "New playlist") }
            },
        )
        LazyColumn(Modifier.fillMaxSize()) {
            // Keying by id keeps each row's identity when playlists are added, removed or
            // reordered. Ids must be unique within the list, because LazyColumn throws on a
            // repeated key.
            items(playlists, key = { it.id }) { p ->
                val fav = p.id == PlaylistStore.FAVORITES_ID
                ListItem(
                    headlineContent = { Text(p.name) },
                    supportingContent = { Text("${p.trackIds.size} songs") },
                    leadingContent = { Icon(if (fav) Icons.Filled.Favorite else Icons.Filled.QueueMusic, null) },
                    trailingContent = {
                        if (!fav) Row {
                            IconButton(onClick = { renaming = p }) { Icon(Icons.Filled.Edit, contentDescription = "Rename") }
                            // Deletes at once through the view model, with no confirmation step.
                            IconButton(onClick = { vm.deletePlaylist(p.id) }) { Icon(Icons.Filled.Delete, contentDescription = "Delete") }
                        }
                    },
                    modifier = Modifier.clickable { onOpen(p.id) },
                )
            }
        }
    }
    // Passes an empty initial name, so the field starts blank and the confirm button starts
    // disabled.
    if (creating) NameDialog("New playlist", "", "Create", { creating = false }) { vm.createPlaylist(it) }
    // Captures the playlist as p when the dialog opens, so the rename goes to that id even if the
    // list changes underneath. Setting renaming to null closes the dialog.
    renaming?.let { p -> NameDialog("Rename playlist", p.name, "Rename", { renaming = null }) { vm.renamePlaylist(p.id, it) } }
}

/** Asks for a playlist name; the confirm button stays disabled while the name is blank. */
@Composable
private fun NameDialog(title: String, initial: String, confirm: String, onDismiss: () -> Unit, onConfirm: (String) -> Unit) {
    // initial is read only when the dialog enters composition. Later changes to it don't reset the
    // field, but each new opening starts again from it.
    var name by remember { mutableStateOf(initial) }
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text(title) },
        text = { OutlinedTextField(name, { name = it }, placeholder = { Text("Name") }, singleLine = true) },
        confirmButton = {
            TextButton(onClick = { onConfirm(name.trim()); onDismiss() }, enabled = name.isNotBlank()) { Text(confirm) }
        },
        dismissButton = { TextButton(onClick = onDismiss) { Text("Cancel") } },
    )
}

/*
 * Draws one song row: a tap plays it, a heart toggles favourite, and an overflow menu adds the
 * song to one of SearchTrackMenu's playlists. The menu can also open a dialog that names a new
 * playlist and adds the song to it. The menu and dialog flags are local remembered state; every
 * action is handed to the callbacks or to the menu object.
 */
package com.quatetix.player.ui.components

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Favorite
import androidx.compose.material.icons.filled.FavoriteBorder
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.LocalContentColor
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.quatetix.player.model.Track
import com.quatetix.player.ui.collectAsStateSafe
import com.quatetix.player.ui.screens.SearchTrackMenu

/**
 * active and favorite come from the caller; the row holds no playback or playlist state of its
 * own. active tints the title, and favorite picks the filled heart and its description.
 */
@Composable
fun TrackRow(
    track: Track,
    active: Boolean,
    favorite: Boolean,
    onPlay: () -> Unit,
    onFavorite: () -> Unit,
    menu: SearchTrackMenu,
) {
    // menuOpen drives the dropdown and naming shows the new-playlist dialog. They are kept apart
    // so the dropdown can close in the same tap that opens the dialog.
    var menuOpen by remember { mutableStateOf(false) }
    var naming by remember { mutableStateOf(false) }
    Row(
        Modifier.fillMaxWidth().clickable(onClick = onPlay).padding(start = 16.dp, top = 4.dp, bottom = 4.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Weighted so the title and artist take the width left beside the two buttons and are
        // ellipsised when too long.
        Column(Modifier.weight(1f)) {
            // Color.Unspecified lets the title fall back to its default text colour when the row
            // is not the active one.
            Text(
                track.title,
                style = MaterialTheme.typography.titleMedium,
                color = if (active) MaterialTheme.colorScheme.primary else Color.Unspecified,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
            Text(
                track.artist,
                style = MaterialTheme.typography.bodyMedium,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
        }
        IconButton(onClick = onFavorite) {
            Icon(
                if (favorite) Icons.Filled.Favorite else Icons.Filled.FavoriteBorder,
                contentDescription = if (favorite) "Unfavourite" else "Favourite",
                tint = if (favorite) MaterialTheme.colorScheme.primary else LocalContentColor.current,
            )
        }
        Box {
            IconButton(onClick = { menuOpen = true }) { Icon(Icons.Filled.MoreVert, contentDescription = "More") }
            DropdownMenu(menuOpen, onDismissRequest = { menuOpen = false }) {
                // Collected inside the menu content, which is composed only while the menu is
                // shown, so the playlists are read when the menu opens.
                val playlists by menu.playlists.collectAsStateSafe()
                playlists.forEach { p ->
                    DropdownMenuItem(text = { Text(p.name) }, onClick = { menuOpen = false; menu.add(p.id) })
                }
                // Closes the dropdown and opens the naming dialog. The dialog lives outside the
                // Row, so closing the menu does not take it away.
                DropdownMenuItem(text = { Text("New playlist…") }, onClick = { menuOpen = false; naming = true })
            }
        }
    }
    if (naming) {
        // Remembered inside the naming branch, so the field starts empty each time the dialog
        // opens.
        var name by remember { mutableStateOf("") }
        // Confirm always closes the dialog. A blank name such as three spaces creates nothing. Any
        // other name is trimmed first, so " Road trip " becomes "Road trip" before createThenAdd
        // is called.
        AlertDialog(
            onDismissRequest = { naming = false },
            title = { Text("New playlist") },
            text = { OutlinedTextField(name, { name = it }, label = { Text("Name") }, singleLine = true) },
            confirmButton = {
                TextButton(onClick = {
                    naming = false
                    if (name.isNotBlank()) menu.createThenAdd(name.trim())
                }) { Text("Create") }
            },
            dismissButton = { TextButton(onClick = { naming = false }) { Text("Cancel") } },
        )
    }
}

/*
 * Shared row pieces. SimpleRow is a ListItem whose title and subtitle are cut to one line with an
 * ellipsis and whose whole row is the click target; the search and video lists use it. AlbumCover
 * draws an album's artwork at 48dp square.
 */
package com.quatetix.player.ui.screens

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.size
import androidx.compose.material3.ListItem
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.quatetix.player.model.Album
import com.quatetix.player.ui.components.Artwork

/** A clickable one-line row with a leading slot and a subtitle. */
@Composable
fun SimpleRow(title: String, subtitle: String, leading: @Composable () -> Unit, onClick: () -> Unit) {
    ListItem(
        headlineContent = { Text(title, maxLines = 1, overflow = TextOverflow.Ellipsis) },
        supportingContent = { Text(subtitle, maxLines = 1, overflow = TextOverflow.Ellipsis) },
        leadingContent = leading,
        modifier = Modifier.clickable(onClick = onClick),
    )
}

@Composable
fun AlbumCover(album: Album) {
    Artwork(album.artUri, Modifier.size(48.dp), 8.dp)
}

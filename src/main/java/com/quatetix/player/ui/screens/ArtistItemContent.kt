/*
 * Renders one artist row for a lazy list, as an item-content function called with a lazy item
 * scope and an index. The index picks an artist from the list held since construction, and tapping
 * the row hands that artist to the open callback. The row shows a person icon, then the name on
 * one line with the song and album counts below it.
 */
package com.quatetix.player.ui.screens

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Person
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.quatetix.player.model.Artist

/**
 * The index from the lazy list must lie inside the bounds of items, so the item count given to the
 * list has to match this list's size.
 */
internal class ArtistItemContent(
    private val items: List<Artist>,
    private val onOpen: (Artist) -> Unit,
) : @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope, index: Int) {
        val artist = items[index]
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .clickable {
                    // Clickable comes before padding in the modifier chain, so the tap area also
                    // covers the padded edges of the row.
                    onOpen(artist)
                }
                .padding(horizontal = 16.dp, vertical = 12.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Icon(
                imageVector = Icons.Filled.Person,
                contentDescription = null,
                modifier = Modifier.size(40.dp),
                tint = MaterialTheme.colorScheme.primary,
            )

            Spacer(modifier = Modifier.width(16.dp))

            Column {
                Text(
                    text = artist.name,
                    style = MaterialTheme.typography.titleMedium,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
                // With trackCount 12 and albumCount 3, this line reads "12 songs • 3 albums".
                Text(
                    text = "${artist.trackCount} songs • ${artist.albumCount} albums",
                    style = MaterialTheme.typography.bodyMedium,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
            }
        }
    }
}

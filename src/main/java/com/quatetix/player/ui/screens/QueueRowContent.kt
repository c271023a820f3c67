/*
 * Renders one row of the playback queue as a lazy-list item, with a now-playing marker, title,
 * optional artist, a delete button and a drag handle. Row taps and the delete button call the
 * PlayerConnection directly. The handle's long-press drag writes the shared dragIndex and
 * dragOffset states, which every row reads to decide whether it is the row being moved and how far
 * to shift it. Each queue change also increments revision, a shared counter that acts as the
 * signal to read the queue again.
 */
package com.quatetix.player.ui.screens

import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.detectDragGesturesAfterLongPress
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.DragHandle
import androidx.compose.material.icons.filled.Equalizer
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.GraphicsLayerScope
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.quatetix.player.playback.PlayerConnection
import com.quatetix.player.playback.PlayerState
import com.quatetix.player.playback.QueueItem

/**
 * Composes a single queue row.
 */
internal class QueueRowContent(
    private val items: List<QueueItem>,
    private val state: PlayerState,
    private val dragIndex: MutableIntState,
    private val dragOffset: MutableFloatState,
    private val player: PlayerConnection,
    private val queue: List<QueueItem>,
    private val revision: MutableIntState,
    private val rowHeightPx: Float,
) {
    /**
     * Called on a LazyItemScope as an item body. The index argument picks the item from items, but
     * every player call uses the item's own index field rather than this list position.
     */
    @Composable
    operator fun LazyItemScope.invoke(index: Int) {
        val item = items[index]
        val isCurrent = item.index == state.currentIndex
        // Only the row whose item.index equals the drag position is flagged. That position moves
        // with each swap, so the flag passes to whichever row holds the dragged item once the
        // queue is read again.
        val isDragged = item.index == dragIndex.intValue
        // The graphicsLayer block reads dragOffset when the layer is drawn, so offset changes
        // shift the dragged row without recomposing it. The block is remembered per isDragged
        // value, and every other row gets zero translation.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .height(ROW_HEIGHT)
                .graphicsLayer(
                    remember<GraphicsLayerScope.() -> Unit>(isDragged) {
                        { translationY = if (isDragged) dragOffset.floatValue else 0f }
                    }
                )
                .clickable { player.playQueueItem(item.index) }
                .padding(horizontal = 16.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The equalizer icon and its 12 dp gap appear only on the current item, so the playing
            // row's title starts further right than the others.
            if (isCurrent) {
                Icon(
                    imageVector = Icons.Filled.Equalizer,
                    contentDescription = "Now playing",
                    tint = MaterialTheme.colorScheme.primary,
                )
                Spacer(Modifier.width(12.dp))
            }
            Column(
                modifier = Modifier.weight(1f),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start,
            ) {
                Text(
                    text = item.title,
                    style = MaterialTheme.typography.titleMedium,
                    color = if (isCurrent) MaterialTheme.colorScheme.primary
                            else MaterialTheme.colorScheme.onSurface,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
                // When the artist is empty, only the title line is shown, and the column's Top
                // arrangement keeps it at the top.
                if (item.artist.isNotEmpty()) {
                    Text(
                        text = item.artist,
                        style = MaterialTheme.typography.bodyMedium,
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis,
                    )
                }
            }
            // Removal goes through the player by item index, then revision is bumped so the list
            // reflects the shorter queue.
            IconButton(onClick = {
                player.removeQueueItem(item.index)
                revision.intValue += 1
            }) {
                Icon(Icons.Filled.Delete, contentDescription = "Remove from queue")
            }
            // Long-press-drag handle reorders the row (via player.moveQueueItem).
            Icon(
                imageVector = Icons.Filled.DragHandle,
                contentDescription = "Reorder",
                tint = MaterialTheme.colorScheme.onSurfaceVariant,
                modifier = Modifier.pointerInput(item.index, queue.size) {
                    // pointerInput restarts this detector whenever the item's index or the queue
                    // size changes, so its closures capture current values. Ending or cancelling a
                    // drag resets dragIndex to -1 and the offset to 0.
                    detectDragGesturesAfterLongPress(
                        onDragStart = {
                            dragIndex.intValue = item.index
                            dragOffset.floatValue = 0f
                        },
                        onDrag = { change, drag ->
                            change.consume()
                            dragOffset.floatValue += drag.y
                            // Once the accumulated offset crosses half a row, swap with the
                            // row in that direction and rebase the offset.
                            when {
                                // Worked case with rowHeightPx 100: offsets accumulating to 55
                                // pass the 50 threshold, so the item moves one place down and the
                                // offset becomes -45, keeping the row under the finger. The size
                                // check stops the last position from moving further down.
                                dragOffset.floatValue >= rowHeightPx / 2f && dragIndex.intValue < queue.size - 1 -> {
                                    player.moveQueueItem(dragIndex.intValue, dragIndex.intValue + 1)
                                    dragIndex.intValue += 1
                                    dragOffset.floatValue -= rowHeightPx
                                }
                                // Mirrors the downward case, guarded so the item at position 0
                                // cannot move up. Because when runs at most one branch per event,
                                // a delta larger than one and a half rows completes its remaining
                                // swaps on later events.
                                dragOffset.floatValue <= -rowHeightPx / 2f && dragIndex.intValue > 0 -> {
                                    player.moveQueueItem(dragIndex.intValue, dragIndex.intValue - 1)
                                    dragIndex.intValue -= 1
                                    dragOffset.floatValue += rowHeightPx
                                }
                            }
                            // Bump the revision so the queue is read again.
                            revision.intValue += 1
                        },
                        onDragEnd = {
                            dragIndex.intValue = -1
                            dragOffset.floatValue = 0f
                        },
                        onDragCancel = {
                            dragIndex.intValue = -1
                            dragOffset.floatValue = 0f
                        },
                    )
                },
            )
        }
    }
}

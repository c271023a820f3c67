/*
 * Shows a track's album art, decoding it on the IO dispatcher inside produceState keyed on the
 * uri. Whenever no bitmap is available it shows a tinted box with a music note instead.
 */
package com.quatetix.player.ui.components

import android.graphics.BitmapFactory
import android.net.Uri
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.MusicNote
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.produceState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** Album art read from its content uri off the main thread; a music-note placeholder when there is none. */
@Composable
fun Artwork(uri: Uri?, modifier: Modifier = Modifier, corner: Dp = 8.dp) {
    val resolver = LocalContext.current.contentResolver
    // The state starts as null, so the placeholder shows until decoding finishes. A new uri
    // restarts the producer, and the previous bitmap stays on screen until the new result replaces
    // it.
    val bitmap by produceState<ImageBitmap?>(null, uri) {
        value = uri?.let {
            withContext(Dispatchers.IO) {
                // A thrown error, a null stream or an image that cannot be decoded all end as null
                // here, and the caller shows that null as the placeholder.
                runCatching {
                    resolver.openInputStream(it)?.use { s -> BitmapFactory.decodeStream(s) }?.asImageBitmap()
                }.getOrNull()
            }
        }
    }
    // Clipping is built once and shared, so the image and the placeholder get the same rounded
    // corners.
    val clipped = modifier.clip(RoundedCornerShape(corner))
    bitmap?.let {
        Image(it, contentDescription = null, modifier = clipped, contentScale = ContentScale.Crop)
    } ?: Box(clipped.background(MaterialTheme.colorScheme.primaryContainer), contentAlignment = Alignment.Center) {
        Icon(Icons.Filled.MusicNote, contentDescription = null, tint = MaterialTheme.colorScheme.onPrimaryContainer)
    }
}

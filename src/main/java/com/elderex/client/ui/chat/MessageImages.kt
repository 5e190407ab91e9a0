/*
 * Shows a turn's images as a wrapping row of square thumbnails, aligned to the end for user turns
 * and to the start for others. Each thumbnail decodes its local file through decodeSampled at the
 * thumbnail's pixel size, off the main thread. A thumbnail becomes clickable only once a bitmap
 * exists, and then passes the turn's id and the image to onOpen. An image with no local path, or
 * one that fails to decode, stays an empty rounded placeholder.
 */
package com.elderex.client.ui.chat

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.produceState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.dp
import com.elderex.client.domain.ChatImage
import com.elderex.client.domain.ChatMessage
import com.elderex.client.domain.Role
import com.elderex.client.ui.localization.LocalAppLanguage
import com.elderex.client.ui.localization.localized

/**
 * Side of each square thumbnail, and in pixels the size the decode aims for.
 */
private val THUMBNAIL_SIZE = 140.dp

/**
 * A turn's images as thumbnails under its text, a user's at the end. Only an image on this device (sent from
 * here, or a history image once its thumbnail is fetched) shows and opens the viewer: [onOpen] gets the turn's
 * id and the image.
 */
@OptIn(ExperimentalLayoutApi::class)
@Composable
internal fun MessageImages(message: ChatMessage, onOpen: (String, ChatImage) -> Unit) {
    // A turn without images composes no row at all.
    if (message.images.isEmpty()) return
    // Also used as the alignment of spacedBy, which packs the thumbnails to that side.
    val side = if (message.role == Role.USER) Alignment.End else Alignment.Start
    FlowRow(
        Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(6.dp, side),
        verticalArrangement = Arrangement.spacedBy(6.dp),
    ) {
        message.images.forEach { image -> ImageThumbnail(image) { onOpen(message.id, image) } }
    }
}

@Composable
private fun ImageThumbnail(image: ChatImage, onClick: () -> Unit) {
    // The decode target is 420 px at density 3; decodeSampled then halves a 4000 px photo while
    // 4000 / (2 × sample) ≥ 420, stopping at sample 8, which gives 500 px.
    val px = with(LocalDensity.current) { THUMBNAIL_SIZE.roundToPx() }
    // Keyed on localPath, so the decode starts again when the path changes, for instance from null
    // to a file.
    val bitmap by produceState<ImageBitmap?>(null, image.localPath) {
        value = image.localPath?.let { decodeSampled(ImageSource.Path(it), px) }
    }
    // A thumbnail without a bitmap cannot be clicked, so the viewer never opens on an image it
    // cannot show.
    Box(
        Modifier.size(THUMBNAIL_SIZE).clip(RoundedCornerShape(12.dp)).background(MaterialTheme.colorScheme.surfaceVariant)
            .clickable(enabled = bitmap != null, onClick = onClick),
    ) {
        bitmap?.let {
            // Crop fills the square, cutting off the longer side.
            Image(it, localized(LocalAppLanguage.current, "图片", "Image"), Modifier.fillMaxSize(), contentScale = ContentScale.Crop)
        }
    }
}

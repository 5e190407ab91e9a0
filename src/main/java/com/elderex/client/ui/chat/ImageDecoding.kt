package com.elderex.client.ui.chat

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.unit.IntSize
import com.elderex.client.domain.ChatImage
import com.elderex.client.domain.ChatMessage
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** One page of the image viewer: [image] as the turn holds it, read from [source]. */
data class ImageViewerItem(val id: String, val source: ImageSource, val image: ChatImage)

/** Where the viewer and the thumbnails read an image's bytes: only a file on this device is viewable. */
sealed interface ImageSource {
    fun decode(options: BitmapFactory.Options): Bitmap?

    data class Path(val path: String) : ImageSource {
        override fun decode(options: BitmapFactory.Options): Bitmap? = BitmapFactory.decodeFile(path, options)
    }
}

/** The turns as the transcript shows them (each image once), so the viewer's ids are the list's. */
fun organizedConversationTurns(messages: List<ChatMessage>): List<ChatMessage> = messages.organizedForDisplay()

/** The image's size from its header alone; null when the bytes are no image this device can decode. */
internal suspend fun decodeBounds(source: ImageSource): IntSize? = withContext(Dispatchers.IO) {
    val options = BitmapFactory.Options().apply { inJustDecodeBounds = true }
    runCatching { source.decode(options) }
    IntSize(options.outWidth, options.outHeight).takeIf { it.width > 0 && it.height > 0 }
}

/**
 * Decodes at the largest power-of-two reduction that still keeps the longer side at [requestedPx] or more, so a
 * photo of many megapixels never fills the heap while a screen-sized one stays sharp.
 */
internal suspend fun decodeSampled(source: ImageSource, requestedPx: Int): ImageBitmap? {
    val bounds = decodeBounds(source) ?: return null
    var sample = 1
    while (maxOf(bounds.width, bounds.height) / (sample * 2) >= requestedPx) sample *= 2
    return withContext(Dispatchers.IO) {
        runCatching { source.decode(BitmapFactory.Options().apply { inSampleSize = sample }) }.getOrNull()?.asImageBitmap()
    }
}

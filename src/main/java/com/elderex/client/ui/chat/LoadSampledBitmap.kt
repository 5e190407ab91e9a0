package com.elderex.client.ui.chat

import androidx.compose.ui.graphics.ImageBitmap

/**
 * Decodes [item] into memory, sampled for a target of [requestedPx] pixels.
 */
internal suspend fun loadSampledBitmap(
    item: ImageViewerItem,
    requestedPx: Int,
): ImageBitmap? = decodeSampled(item.source, requestedPx)

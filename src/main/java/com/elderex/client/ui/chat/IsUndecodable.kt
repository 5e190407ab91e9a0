package com.elderex.client.ui.chat

/**
 * True when the bounds of [item] cannot be read via [decodeBounds].
 */
suspend fun isUndecodable(item: ImageViewerItem): Boolean = decodeBounds(item.source) == null

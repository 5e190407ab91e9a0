package com.elderex.client

import com.elderex.client.ui.chat.MarkdownImageLoader
import java.io.File

/** Adapts the activity-owned media pipeline to the chat composables. */
class ChatMarkdownImageLoader(private val activity: MainActivity) : MarkdownImageLoader {
    /**
     * Returns null when no cached file exists, letting callers fall back to load.
     */
    override fun cached(url: String): File? = activity.chatMedia.cachedInlineImage(url)
    /**
     * Suspends until the image is available as a file.
     */
    override suspend fun load(url: String): File = activity.chatMedia.loadInlineImage(url)
}

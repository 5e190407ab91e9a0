package com.elderex.client.ui.chat

import android.graphics.BitmapFactory
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.produceState
import androidx.compose.runtime.remember
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.graphics.painter.BitmapPainter
import com.mikepenz.markdown.model.ImageData
import com.mikepenz.markdown.model.ImageTransformer
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Where the chat's markdown finds its inline images. The activity owns the media cache, so it hands
 * an implementation down (LocalMarkdownImageLoader) instead of each message reaching for it.
 */
interface MarkdownImageLoader {
    /** The image already on disk, or null when it must be loaded first. */
    fun cached(url: String): File?

    /** Fetches the image into the cache and returns its file. */
    suspend fun load(url: String): File
}

/** Null outside the activity (a preview): inline images then stay as their placeholders. */
val LocalMarkdownImageLoader = staticCompositionLocalOf<MarkdownImageLoader?> { null }

/**
 * The markdown renderer's image hook over [loader]: a cached image shows in the first frame, any
 * other appears once loaded; an image that fails to load or decode stays out.
 */
internal class LoaderImageTransformer(private val loader: MarkdownImageLoader) : ImageTransformer {
    @Composable
    override fun transform(link: String): ImageData? {
        val initial = remember(link) {
            runCatching {
                loader.cached(link)?.let { BitmapFactory.decodeFile(it.path) }?.let { BitmapPainter(it.asImageBitmap()) }
            }.getOrNull()
        }
        val painter by produceState(initial, link) {
            if (initial != null) {
                value = initial
                return@produceState
            }
            value = withContext(Dispatchers.IO) {
                runCatching {
                    val file = loader.cached(link) ?: loader.load(link)
                    BitmapFactory.decodeFile(file.path)?.let { BitmapPainter(it.asImageBitmap()) }
                }.getOrNull()
            }
        }
        return painter?.let { ImageData(it) }
    }
}

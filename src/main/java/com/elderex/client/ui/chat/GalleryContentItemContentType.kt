/*
 * Maps a gallery list index to the content type of items[index].
 */
package com.elderex.client.ui.chat

class GalleryContentItemContentType<T>(
    private val contentType: (T) -> Any?,
    private val items: List<T>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}

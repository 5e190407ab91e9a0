/*
 * Maps a lazy-list index to the content type of items[index].
 */
package com.elderex.client.ui.chat

class AlbumListItemContentType<T>(
    private val contentType: (T) -> Any?,
    private val items: List<T>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}

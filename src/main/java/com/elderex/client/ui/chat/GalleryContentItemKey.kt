/*
 * Maps a gallery list index to the key of items[index].
 */
package com.elderex.client.ui.chat

class GalleryContentItemKey<T>(
    private val key: (T) -> Any,
    private val items: List<T>
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}

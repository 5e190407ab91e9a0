/*
 * Maps a lazy-list index to the key of items[index].
 */
package com.elderex.client.ui.chat

class AlbumListItemKey<T>(
    private val key: (T) -> Any,
    private val items: List<T>
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}

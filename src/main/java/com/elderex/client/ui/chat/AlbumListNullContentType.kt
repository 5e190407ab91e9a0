/*
 * Content-type function that ignores its argument and always returns null.
 */
package com.elderex.client.ui.chat

object AlbumListNullContentType : (Any?) -> Any? {
    override fun invoke(model: Any?): Any? = null
}

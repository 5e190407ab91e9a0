/*
 * Ignores the given model and always reports a null content type.
 */
package com.elderex.client.ui.chat

object GalleryContentNullContentType : (Any?) -> Any? {
    override fun invoke(model: Any?): Any? = null
}

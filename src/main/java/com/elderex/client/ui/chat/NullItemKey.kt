/*
 * A key function that returns null for every input and ignores its argument.
 */
package com.elderex.client.ui.chat

object NullItemKey : (Any?) -> Any? {
    override fun invoke(unused: Any?): Any? = null
}

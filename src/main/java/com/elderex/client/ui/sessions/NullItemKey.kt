package com.elderex.client.ui.sessions

/**
 * Maps every list item to null.
 */
internal val NullItemKey = { _: Any? -> null }

/*
 * Reports whether a session's model counts as overridden.
 */
package com.elderex.client.ui.chat

internal object SessionModelOverride {
    /**
     * An explicit choice always wins; otherwise a null on either side means not overridden.
     */
    fun isOverridden(current: String?, default: String?, explicit: Boolean): Boolean =
        explicit || (current != null && default != null && current != default)
}

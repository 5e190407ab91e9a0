/*
 * Always throws a message-less IllegalArgumentException for a resource that cannot be closed.
 */
package com.elderex.client.data.video

internal object IllegalArgumentThrower {
    fun fail(resource: Any?): Nothing {
        throw IllegalArgumentException()
    }
}

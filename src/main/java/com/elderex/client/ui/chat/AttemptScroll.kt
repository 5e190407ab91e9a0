/*
 * Runs the given suspending block once, in the caller's coroutine.
 */
package com.elderex.client.ui.chat

import kotlinx.coroutines.CoroutineScope

internal suspend fun CoroutineScope.attemptScroll(block: suspend () -> Unit) {
    block()
}

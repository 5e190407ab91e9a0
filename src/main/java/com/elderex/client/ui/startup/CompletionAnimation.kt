/*
 * Suspends the caller for a fixed 520 milliseconds, then returns.
 */
package com.elderex.client.ui.startup

import kotlinx.coroutines.delay

internal class CompletionAnimation {
    suspend fun run() {
        delay(520L)
    }
}

/*
 * Suspends the caller for a fixed 450 milliseconds before returning.
 */
package com.elderex.client.ui.startup

import kotlinx.coroutines.delay

internal class MinimumDisplayDelay {
    suspend fun run() {
        delay(450L)
    }
}

/*
 * Holds a suspending block, and each invocation runs it and returns its result.
 */
package com.elderex.client.data.repository

import kotlinx.coroutines.CoroutineScope

private class SessionRepositoryCoalesced<T>(
    private val block: suspend () -> T
) {
    suspend operator fun invoke(scope: CoroutineScope): T {
        return block()
    }
}

/*
 * Provides the current instant through a single method, and SYSTEM reads the real clock.
 */
package com.elderex.client.data.auth

import java.time.Instant

/** Injectable UTC clock. */
fun interface AccountClock {
    fun now(): Instant

    companion object {
        val SYSTEM: AccountClock = AccountClock { Instant.now() }
    }
}

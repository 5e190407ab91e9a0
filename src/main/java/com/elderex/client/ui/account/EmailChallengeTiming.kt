/*
 * Countdown state for an e-mail code: expiry, resend delay and expired flag.
 */
package com.elderex.client.ui.account

internal data class EmailChallengeTiming(
    val expiresInSeconds: Int,
    val resendInSeconds: Int,
    val expired: Boolean,
)

package com.elderex.client.notifications.push

/** A platform call that exceeded [FCM_TOKEN_TIMEOUT_MS]. */
internal class PushTokenTimeoutException(
    operation: String,
) : Exception("$operation did not complete within ${FCM_TOKEN_TIMEOUT_MS / 1_000}s")

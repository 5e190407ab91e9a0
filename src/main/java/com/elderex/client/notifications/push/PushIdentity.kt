package com.elderex.client.notifications.push

/** The account and installation a push token is bound to. */
data class PushIdentity(
    val baseUrl: String,
    val accountId: String,
    val installationId: String,
)

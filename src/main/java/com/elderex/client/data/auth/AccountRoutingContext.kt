/*
 * Pairs an account ID with a device ID as one value.
 */
package com.elderex.client.data.auth

data class AccountRoutingContext(
    val accountId: String,
    val deviceId: String,
)

package com.elderex.client.data.network

import kotlinx.serialization.Serializable

/**
 * The account service's answer to a code request: how long the e-mailed code stays good and how
 * long until another may be sent, in seconds from the answer.
 */
@Serializable
data class AccountEmailChallengeDto(
    val status: String? = null,
    val expiresInSeconds: Int,
    val resendInSeconds: Int,
)

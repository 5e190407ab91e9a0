package com.elderex.client.ui.chat

/**
 * A tool run waiting for the user's yes or no. [serverRequest] tells whether the gateway asked
 * (answered by [requestId]) or the agent did, which the answer path must echo back.
 */
data class ApprovalRequest(
    val requestId: String,
    val command: String,
    val description: String = "",
    val serverRequest: Boolean = false,
)

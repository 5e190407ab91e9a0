package com.elderex.client.data.progress

/** Shade-only answer: approve/deny a prompt or submit a clarification. */
data class ShadeAnswer(
    val approval: Boolean,
    val requestId: String?,
    val serverRequest: Boolean,
    val questionId: String? = null,
    val answer: String = "",
)

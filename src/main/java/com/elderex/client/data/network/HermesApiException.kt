package com.elderex.client.data.network

/**
 * A gateway REST call that answered with an error: [code] is the HTTP status, [errorCode] the
 * gateway's "HR-…" code when its envelope named one. Not an IOException, so a caller that retries
 * transport failures does not retry a refusal.
 */
class HermesApiException(
    val code: Int,
    message: String,
    val errorCode: String? = null,
    val requestId: String? = null,
) : Exception(message)

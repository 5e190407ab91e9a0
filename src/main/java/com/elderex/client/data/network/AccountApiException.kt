package com.elderex.client.data.network

import java.io.IOException

/**
 * A request the account service refused: its HTTP status, its error code, and whether the same
 * request may succeed later. The request id only goes into the message, for support logs.
 */
class AccountApiException(
    val statusCode: Int,
    val errorCode: String?,
    val retryable: Boolean,
    requestId: String?,
) : IOException("Account request failed: HTTP $statusCode ${errorCode.orEmpty()} (request $requestId)")

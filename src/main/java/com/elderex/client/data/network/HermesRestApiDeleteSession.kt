package com.elderex.client.data.network

/** Deletes a session in the given profile; any non-successful response throws. */
internal suspend fun HermesRestApi.deleteSession(sessionId: String, profile: String, deviceId: String) {
    // The profile parameter is added as the first query parameter, so it starts the query string
    // after the session id.
    val target = "/api/sessions/${sessionId}${profileParam(profile, first = true)}"
    val okRequest = builder(target, deviceId).delete().build()
    restCall(okRequest).execute().use { response ->
        if (!response.isSuccessful) {
            throw HermesApiException(response.code, "delete session failed")
        }
    }
}

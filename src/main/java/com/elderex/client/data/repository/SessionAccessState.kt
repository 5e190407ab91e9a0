package com.elderex.client.data.repository

/** Who else may be driving this session. */
enum class SessionAccessState {
    /** No other surface holds the session. */
    AVAILABLE,

    /** The session is held by the requesting client. */
    OWNED_BY_REQUESTER,

    /** Another surface holds the session. */
    OWNED_ELSEWHERE,

    /** Ownership is not known. */
    UNKNOWN,
}

/*
 * Describes how a chat is opened: the session id plus optional device, profile, title, new-session
 * flag and initial query. Four factory functions build it, each filling a different set of fields.
 */
package com.elderex.client.ui.chat

import com.elderex.client.domain.Session

data class ChatLaunch(
    val sessionId: String,
    val deviceId: String? = null,
    val profile: String? = null,
    val title: String? = null,
    val isNew: Boolean = false,
    val initialQuery: String? = null,
) {
    companion object {
        /**
         * A blank initial query becomes null, so no query is carried into the chat.
         */
        fun existing(session: Session, initialQuery: String? = null) = ChatLaunch(
            sessionId = session.id,
            deviceId = session.deviceId,
            profile = session.profile,
            title = session.title,
            isNew = false,
            initialQuery = initialQuery?.takeIf { it.isNotBlank() },
        )

        /**
         * A blank title or query is stored as null; for example, a query of "  " leaves
         * initialQuery unset.
         */
        fun searchHit(
            sessionId: String,
            profile: String?,
            title: String?,
            query: String,
            deviceId: String? = null,
        ) = ChatLaunch(
            sessionId = sessionId,
            deviceId = deviceId,
            profile = profile,
            title = title?.takeIf { it.isNotBlank() },
            isNew = false,
            initialQuery = query.takeIf { it.isNotBlank() },
        )

        /**
         * Only the ids and profile are set; title and query stay null and isNew is false.
         */
        fun unknown(
            sessionId: String,
            profile: String? = null,
            deviceId: String? = null,
        ) = ChatLaunch(sessionId = sessionId, deviceId = deviceId, profile = profile)

        /**
         * Same as unknown, but isNew is true.
         */
        fun new(
            sessionId: String,
            profile: String? = null,
            deviceId: String? = null,
        ) = ChatLaunch(sessionId = sessionId, deviceId = deviceId, profile = profile, isNew = true)
    }
}

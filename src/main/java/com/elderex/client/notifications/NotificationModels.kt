package com.elderex.client.notifications

import com.elderex.client.data.progress.SessionRuntimeKey
import java.net.URLEncoder
import java.nio.charset.StandardCharsets

/**
 * Notification chat route. Format: `chat/<encodedSessionId>[?device=<encodedDeviceId>][&profile=<encodedProfile>]`.
 * Values are URL-encoded, with spaces as `%20`. Device is emitted first, then profile, each included only when non-blank.
 */
fun notificationChatRoute(sessionId: String, profile: String? = null, deviceId: String? = null): String =
    buildString {
        append("chat/")
        append(encodeNotificationRouteValue(sessionId))
        val query = buildList {
            deviceId?.takeIf(String::isNotBlank)?.let { add("device=${encodeNotificationRouteValue(it)}") }
            profile?.takeIf(String::isNotBlank)?.let { add("profile=${encodeNotificationRouteValue(it)}") }
        }
        // The first parameter is joined with "?" and any later one with "&", so a profile alone
        // still starts the query with "?".
        if (query.isNotEmpty()) append("?").append(query.joinToString("&"))
    }

internal fun encodeNotificationRouteValue(value: String): String =
    URLEncoder.encode(value, StandardCharsets.UTF_8.name()).replace("+", "%20")

/**
 * Stable per-session notification id: hash of the session key string, nudged past [Notif.RESERVED_IDS].
 */
fun notificationIdFor(key: SessionRuntimeKey): Int {
    // A null device or profile becomes an empty field, so null and "" give the same id; the id is
    // stable across runs because String.hashCode is defined by content.
    var id = "session:${key.deviceId ?: ""}:${key.profile ?: ""}:${key.sessionId}".hashCode()
    // Incrementing past a reserved id can wrap from Int.MAX_VALUE to Int.MIN_VALUE.
    while (id in Notif.RESERVED_IDS) id++
    return id
}

/**
 * One session's card as planned: equal specs mean the posted card is already right. [alert] is
 * set only when the session reached [kind] since the last plan, so re-posting a card is silent.
 * [sessionHandle] is the live id the answer actions send to; the choice and approval fields are
 * filled only for the kinds that ask the user.
 */
data class NotificationSpec(
    val id: Int,
    val key: SessionRuntimeKey,
    val kind: NotificationKind,
    val title: String,
    val text: String,
    val route: String,
    val sessionHandle: String,
    val occurredAt: Long,
    val alert: Boolean = false,
    val actionState: NotificationActionState = NotificationActionState.NONE,
    val reply: Boolean = false,
    val approval: Boolean = false,
    val choices: List<String> = emptyList(),
    val requestId: String = "",
    val questionId: String? = null,
    val serverRequest: Boolean = false,
)

/** The group summary shown once more than one card is up; [unread] is what the launcher badge counts. */
data class NotificationSummary(
    val count: Int,
    val unread: Int,
    val title: String,
)

/*
 * Lists where startup can lead. Only Chat carries data: a required session id, an optional profile
 * and an optional device id that defaults to null.
 */
package com.elderex.client.ui.startup

sealed interface StartupDestination {
    data object Sessions : StartupDestination

    data class Chat(
        val sessionId: String,
        val profile: String?,
        val deviceId: String? = null,
    ) : StartupDestination

    data object Static : StartupDestination

    data object Search : StartupDestination

    data object Models : StartupDestination
}

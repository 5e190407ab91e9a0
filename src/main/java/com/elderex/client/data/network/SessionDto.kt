/*
 * Decodes one session entry of a list answer, mapping the gateway's snake_case keys through
 * SerialName, and converts it to the domain Session.
 */
package com.elderex.client.data.network

import com.elderex.client.domain.Session
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** One session of a list answer; absent keys decode to the domain's defaults. */
@Serializable
data class SessionDto(
    val id: String,
    val title: String = "",
    val model: String? = null,
    val provider: String? = null,
    @SerialName("message_count") val messageCount: Int = 0,
    val profile: String? = null,
    val source: String? = null,
    @SerialName("last_active") val lastActive: Long? = null,
    val cwd: String? = null,
    @SerialName("git_branch") val gitBranch: String? = null,
    val archived: Boolean = false,
) {
    /**
     * Copies each field by name with no conversion; a field added to either class has to be added
     * here as well.
     */
    fun toSession() = Session(
        id = id, title = title, model = model, provider = provider, messageCount = messageCount,
        profile = profile, archived = archived, source = source, lastActive = lastActive, cwd = cwd, gitBranch = gitBranch,
    )
}

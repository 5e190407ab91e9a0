/*
 * Sends one archive or unarchive call for a single session. Invoking the request first calls the
 * repository's route check for the account context and device, then posts the JSON body to the
 * archive backend through the gateway client. The reply is returned as a JSON object, and
 * `.jsonObject` throws if the reply is any other JSON element.
 */
package com.elderex.client.data.repository

import com.elderex.client.data.auth.AccountRoutingContext
import com.elderex.client.data.network.ArchiveBackendSnapshot
import com.elderex.client.data.network.HermesGatewayClient
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.jsonObject

internal class ArchiveSessionRequest(
    private val client: HermesGatewayClient,
    private val backend: ArchiveBackendSnapshot,
    private val repository: SessionRepository,
    private val context: AccountRoutingContext,
    private val deviceId: String,
    private val sessionId: String,
    private val archived: Boolean,
    private val profile: String?
) {
    suspend operator fun invoke(): JsonObject {
        repository.archiveRequireRoute(context, deviceId)
        return client.callArchive(
            backend,
            buildJsonObject {
                put("session_id", JsonPrimitive(sessionId))
                put("archived", JsonPrimitive(archived))
                // A null, empty or whitespace-only profile leaves the key out of the body
                // entirely.
                if (!profile.isNullOrBlank()) put("profile", JsonPrimitive(profile))
            }
        ).jsonObject
    }
}

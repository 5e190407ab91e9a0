// Account deletion on the account service stand-in: an e-mailed code, a grant scoped to the deletion,
// and the commit under that grant.
package com.elderex.client.stubs

import com.elderex.client.stubs.StandInServer.Companion.error
import com.elderex.client.stubs.StandInServer.Companion.json
import java.time.Instant
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.put
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.RecordedRequest

/**
 * Deletes accounts of [service]. The code and the grant need the account's bearer token; the commit
 * needs only the grant, so a commit whose answer was lost can be sent again and is answered as done.
 * Called under the service's lock.
 */
internal class AccountStandInDeletion(private val service: AccountStandIn, private val log: (String) -> Unit) {
    private class Pending(val code: String, var attempts: Int = 0)
    private class DeletionGrant(val accountId: String, val email: String, val expiresAt: Instant)

    private val codes = HashMap<String, Pending>()
    private val grants = HashMap<String, DeletionGrant>()
    private val committed = HashSet<String>()

    fun route(request: RecordedRequest, path: String): MockResponse {
        val body = request.body.readUtf8().ifBlank { "{}" }.let { Json.parseToJsonElement(it) as JsonObject }
        if (request.method != "POST") return error(405, AccountStandIn.BAD_REQUEST)
        if (path == "$PATH/commit") return commit(body.string("grant"))
        val grant = service.grantOf(request) ?: return error(401, AccountStandIn.SESSION_REFUSED)
        return when (path) {
            "$PATH/code" -> {
                val code = (service.random.nextInt(900_000) + 100_000).toString()
                codes[grant.accountId] = Pending(code)
                log("[account] account deletion code for ${grant.email}: $code")
                json(buildJsonObject {
                    put("status", "code_sent"); put("expiresInSeconds", AccountStandIn.CODE_SECONDS)
                    put("resendInSeconds", AccountStandIn.RESEND_SECONDS)
                }, 202)
            }
            "$PATH/verify" -> {
                val pending = codes[grant.accountId] ?: return error(401, AccountStandIn.WRONG_CODE)
                if (pending.code != body.string("code")) {
                    if (++pending.attempts >= 5) codes.remove(grant.accountId)
                    return error(401, AccountStandIn.WRONG_CODE)
                }
                codes.remove(grant.accountId)
                val token = ByteArray(24).also(service.random::nextBytes).joinToString("") { "%02x".format(it) }
                val expires = Instant.now().plusSeconds(GRANT_SECONDS)
                grants[token] = DeletionGrant(grant.accountId, grant.email, expires)
                json(buildJsonObject { put("grant", token); put("scope", SCOPE); put("expiresAt", expires.toString()) })
            }
            else -> error(404, AccountStandIn.NOT_FOUND)
        }
    }

    /** Drops the account, every token it holds and its push registration; the e-mail signs up anew afterwards. */
    private fun commit(token: String?): MockResponse {
        if (token != null && token in committed) return json(buildJsonObject { put("status", "deleted") })
        val grant = grants.remove(token)?.takeIf { it.expiresAt.isAfter(Instant.now()) }
            ?: return error(401, AccountStandIn.SESSION_REFUSED)
        service.accounts.remove(grant.email)
        service.grants.values.removeAll { it.accountId == grant.accountId }
        service.refreshGrants.values.removeAll { it.accountId == grant.accountId }
        service.pushTokens.remove(grant.accountId)
        committed += token!!
        log("[account] deleted account ${grant.accountId}")
        return json(buildJsonObject { put("status", "deleted") })
    }

    private fun JsonObject.string(key: String): String? = (this[key] as? JsonPrimitive)?.contentOrNull

    companion object {
        const val PATH = "/v2/account/deletion"
        const val SCOPE = "account_deletion"
        const val GRANT_SECONDS = 300L
    }
}

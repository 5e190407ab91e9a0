// Account service stand-in: e-mail-code sign-in (the code goes to the log), token refresh, capabilities,
// devices, push registration, synced model preferences, and the device route /v2/devices/{id}/... relayed
// to the gateway stand-in.
package com.elderex.client.stubs

import java.io.IOException
import java.security.MessageDigest
import java.security.SecureRandom
import java.time.Instant
import java.util.UUID
import java.util.concurrent.TimeUnit
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.booleanOrNull
import kotlinx.serialization.json.add
import kotlinx.serialization.json.buildJsonArray
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import okhttp3.Headers
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.RecordedRequest
import okio.Buffer

/**
 * Stands in for the account service. Its one device is the gateway at [gatewayUrl]: REST under
 * `/v2/devices/{id}` goes to the gateway's `/api`, and `/v2/devices/{id}/ws` is piped to `/api/ws`,
 * so the app reaches the gateway the way it does through the real service.
 */
class AccountStandIn(private val gatewayUrl: String, log: (String) -> Unit = ::println) : StandInServer("account", log) {

    internal class Grant(val accountId: String, val email: String, val expiresAt: Instant)
    private class PendingCode(val code: String, var attempts: Int = 0)

    /** An account's synced model preferences: rows by key, one revision counter, ops already applied. */
    private class ModelPreferences(val lease: String) {
        var revision = 0L
        val rows = LinkedHashMap<String, JsonObject>()
        val applied = HashMap<String, String>()
    }

    private val lock = Any()
    internal val random = SecureRandom()
    private val codes = HashMap<String, PendingCode>()
    internal val accounts = HashMap<String, String>()
    internal val grants = HashMap<String, Grant>()
    /** Refresh token to the grant it renews; each is used once and replaced. */
    internal val refreshGrants = HashMap<String, Grant>()
    private val preferences = HashMap<String, ModelPreferences>()
    internal val pushTokens = HashMap<String, JsonObject>()
    private val deletions = AccountStandInDeletion(this, log)
    private val relay = OkHttpClient.Builder().readTimeout(0, TimeUnit.SECONDS).followRedirects(false).build()

    override fun route(request: RecordedRequest): MockResponse {
        val path = request.requestUrl!!.encodedPath
        return when (path) {
            "/v2/auth/email/start" -> synchronized(lock) { startSignIn(request.jsonBody().string("email")) }
            "/v2/auth/email/verify" -> synchronized(lock) { verify(request.jsonBody()) }
            "/v2/auth/refresh" -> synchronized(lock) {
                val grant = refreshGrants.remove(request.jsonBody().string("refreshToken"))
                    ?.takeIf { it.expiresAt.isAfter(Instant.now()) } ?: return error(401, SESSION_REFUSED)
                json(buildJsonObject { put("session", issue(grant.accountId, grant.email)) })
            }
            "/v2/capabilities" -> json(buildJsonObject {
                put("accountAuth", buildJsonObject {
                    put("modelPreferencesSync", buildJsonObject { put("version", 1); put("maxModels", 500); put("retentionDays", 90) })
                })
                put("push", buildJsonObject { put("providers", buildJsonArray { add("fcm") }) })
            })
            else -> if (path.startsWith(AccountStandInDeletion.PATH)) synchronized(lock) { deletions.route(request, path) } else {
                val grant = synchronized(lock) { grantOf(request) } ?: return error(401, SESSION_REFUSED)
                when {
                    path == "/v2/devices" -> json(buildJsonObject {
                        put("items", buildJsonArray {
                            add(buildJsonObject { put("deviceId", DEVICE_ID); put("access", "owner"); put("desktopDisplayName", "Gateway stand-in") })
                        })
                        put("maxOwnedDevices", 3)
                    })
                    path == "/v2/push/registration" -> synchronized(lock) {
                        if (request.method == "DELETE") pushTokens.remove(grant.accountId) else pushTokens[grant.accountId] = request.jsonBody()
                        json(buildJsonObject { put("registered", grant.accountId in pushTokens) })
                    }
                    path.startsWith(MODEL_PREFERENCES) -> synchronized(lock) {
                        val prefs = preferences.getOrPut(grant.accountId) { ModelPreferences("lease-" + UUID.randomUUID()) }
                        when (path.removePrefix(MODEL_PREFERENCES)) {
                            "" -> prefs.snapshot(request.requestUrl!!.queryParameter("cursor"))
                            "/resolve" -> request.jsonBody().let { json(buildJsonObject { put("row", prefs.row(it.string("provider"), it.string("model"))) }) }
                            "/operations" -> prefs.apply(request.jsonBody())
                            else -> error(404, NOT_FOUND)
                        }
                    }
                    path == "/v2/devices/$DEVICE_ID/ws" -> MockResponse().withWebSocketUpgrade(SocketRelay())
                    path.startsWith("/v2/devices/$DEVICE_ID/") -> forward(request, path.removePrefix("/v2/devices/$DEVICE_ID"))
                    path.startsWith("/v2/devices/") -> error(404, UNKNOWN_DEVICE)
                    else -> error(404, NOT_FOUND)
                }
            }
        }
    }

    /** A fresh random six-digit code per request, written to the log where the user (or a test) reads it. */
    private fun startSignIn(email: String?): MockResponse {
        if (email == null || !email.contains('@')) return error(400, BAD_EMAIL)
        val code = (random.nextInt(900_000) + 100_000).toString()
        codes[email.lowercase()] = PendingCode(code)
        log("[account] sign-in code for $email: $code")
        return json(buildJsonObject { put("status", "code_sent"); put("expiresInSeconds", CODE_SECONDS); put("resendInSeconds", RESEND_SECONDS) }, 202)
    }

    /** The right code signs in (once); five wrong ones void it. */
    private fun verify(body: JsonObject): MockResponse {
        val email = body.string("email")?.lowercase() ?: return error(400, BAD_EMAIL)
        val pending = codes[email] ?: return error(401, WRONG_CODE)
        if (pending.code != body.string("code")) {
            if (++pending.attempts >= 5) codes.remove(email)
            return error(401, WRONG_CODE)
        }
        codes.remove(email)
        val accountId = accounts.getOrPut(email) { "acc-" + UUID.randomUUID().toString().take(12) }
        val installation = body["installation"] as? JsonObject
        return json(buildJsonObject {
            put("account", buildJsonObject { put("id", accountId); put("email", email) })
            put("installation", buildJsonObject {
                put("id", UUID.randomUUID().toString()); put("kind", "app")
                put("platform", installation?.string("platform") ?: "android")
                put("displayName", installation?.string("displayName") ?: "Android")
            })
            put("session", issue(accountId, email))
        })
    }

    /** Fresh tokens: an access token for an hour and a refresh token, good once, for thirty days. */
    private fun issue(accountId: String, email: String): JsonObject {
        val access = token()
        val refresh = token()
        val expires = Instant.now().plusSeconds(3600)
        val refreshExpires = expires.plusSeconds(30L * 24 * 3600)
        grants[access] = Grant(accountId, email, expires)
        refreshGrants[refresh] = Grant(accountId, email, refreshExpires)
        return buildJsonObject {
            put("accessToken", access); put("accessExpiresAt", expires.toString())
            put("refreshToken", refresh); put("refreshExpiresAt", refreshExpires.toString())
        }
    }

    /**
     * Without a cursor, every row that holds a favorite or a preset; with one, every row changed after
     * it (a cleared row tells the client to drop it). The cursor is the revision the page reaches.
     */
    private fun ModelPreferences.snapshot(cursor: String?): MockResponse {
        val after = cursor?.let { it.toLongOrNull() ?: return error(410, CURSOR_EXPIRED) }
        val page = rows.values.filter {
            if (after == null) it["favorite"] == JsonPrimitive(true) || it["reasoningPreset"] !is JsonNull
            else it.string("revision")!!.toLong() > after
        }.sortedBy { it.string("revision")!!.toLong() }
        return json(buildJsonObject {
            put("version", 1); put("revision", revision.toString()); put("cursor", revision.toString())
            put("lease", lease); put("hasMore", false); put("rows", JsonArray(page))
        })
    }

    /** The stored row of a model, or a blank one at revision 0; its key is the SHA-256 of `[provider, model]`. */
    private fun ModelPreferences.row(provider: String?, model: String?): JsonObject {
        val tuple = JsonArray(listOf(JsonPrimitive(provider), JsonPrimitive(model))).toString()
        val key = MessageDigest.getInstance("SHA-256").digest(tuple.toByteArray()).joinToString("") { "%02x".format(it) }
        return rows[key] ?: buildJsonObject {
            put("key", key); put("provider", provider); put("model", model); put("favorite", false)
            put("reasoningPreset", JsonNull); put("revision", "0"); put("favoriteRevision", "0"); put("reasoningRevision", "0")
        }
    }

    /**
     * One edit: applied when its lease is current and its base revision is the field's revision,
     * else a conflict that hands back the row as stored. A repeated opId gets its first answer again.
     */
    private fun ModelPreferences.apply(op: JsonObject): MockResponse {
        val field = op.string("field")
        val value = op["value"] ?: JsonNull
        val valid = field == "favorite" && (value as? JsonPrimitive)?.booleanOrNull != null ||
            field == "reasoningPreset" && (value is JsonNull || value is JsonPrimitive && value.isString)
        val opId = op.string("opId")
        if (!valid || opId == null || op.string("provider") == null || op.string("model") == null) return error(400, BAD_REQUEST)
        var row = row(op.string("provider"), op.string("model"))
        val fieldRevision = if (field == "favorite") "favoriteRevision" else "reasoningRevision"
        val status = applied[opId] ?: if (op.string("lease") != lease || op.string("baseRevision") != row.string(fieldRevision)) {
            "conflict"
        } else {
            val next = (++revision).toString()
            row = JsonObject(row + mapOf(field!! to value, "revision" to JsonPrimitive(next), fieldRevision to JsonPrimitive(next)))
            rows[row.string("key")!!] = row
            "accepted"
        }
        applied[opId] = status
        return json(buildJsonObject { put("status", status); put("row", row) })
    }

    internal fun grantOf(request: RecordedRequest): Grant? =
        grants[request.getHeader("Authorization")?.removePrefix("Bearer ")]?.takeIf { it.expiresAt.isAfter(Instant.now()) }

    private fun token(): String = ByteArray(24).also(random::nextBytes).joinToString("") { "%02x".format(it) }

    /** Sends the request on to the gateway's `/api`; a gateway that does not answer is `hermes_unreachable`. */
    private fun forward(request: RecordedRequest, rest: String): MockResponse {
        val query = request.requestUrl!!.encodedQuery?.let { "?$it" }.orEmpty()
        val method = request.method!!
        val bytes = request.body.readByteArray()
        val body = if (method in setOf("POST", "PUT", "PATCH") || bytes.isNotEmpty()) bytes.toRequestBody() else null
        val headers = Headers.Builder().apply {
            FORWARDED.forEach { name -> request.getHeader(name)?.let { add(name, it) } }
        }.build()
        val upstream = Request.Builder().url("$gatewayUrl/api$rest$query").headers(headers).method(method, body).build()
        return try {
            relay.newCall(upstream).execute().use { answer ->
                val relayed = MockResponse().setResponseCode(answer.code)
                    .setBody(Buffer().write(answer.body!!.bytes()))
                answer.headers.forEach { (name, value) ->
                    if (name.lowercase() !in HOP_BY_HOP && (name.lowercase() != "content-length" || method == "HEAD")) {
                        relayed.setHeader(name, value)
                    }
                }
                relayed
            }
        } catch (e: IOException) {
            log("[account] gateway unreachable: $e")
            json(buildJsonObject { put("error", "hermes_unreachable") }, 502)
        }
    }

    /** Pipes one app socket to a socket of its own on the gateway, text frames both ways. */
    private inner class SocketRelay : WebSocketListener() {
        private var upstream: WebSocket? = null

        override fun onOpen(webSocket: WebSocket, response: Response) {
            upstream = relay.newWebSocket(Request.Builder().url("$gatewayUrl/api/ws").build(), object : WebSocketListener() {
                override fun onMessage(webSocket2: WebSocket, text: String) {
                    webSocket.send(text)
                }

                override fun onClosing(webSocket2: WebSocket, code: Int, reason: String) {
                    webSocket2.close(1000, null)
                    webSocket.close(code, reason)
                }

                override fun onFailure(webSocket2: WebSocket, t: Throwable, response: Response?) {
                    webSocket.close(1011, "gateway unreachable")
                }
            })
        }

        override fun onMessage(webSocket: WebSocket, text: String) {
            upstream?.send(text)
        }

        override fun onClosing(webSocket: WebSocket, code: Int, reason: String) {
            webSocket.close(1000, null)
            upstream?.close(1000, reason)
        }

        override fun onFailure(webSocket: WebSocket, t: Throwable, response: Response?) {
            upstream?.cancel()
        }
    }

    companion object {
        /** The one device: the gateway stand-in this service relays to. */
        const val DEVICE_ID = "desktop-1"

        // HR-AUTH-003 is a re-authentication reason the app knows; the HR-STUB codes are the stand-in's own.
        const val SESSION_REFUSED = "HR-AUTH-003"
        const val WRONG_CODE = "HR-STUB-401"
        const val BAD_EMAIL = "HR-STUB-400"
        const val UNKNOWN_DEVICE = "HR-STUB-404"
        const val NOT_FOUND = "HR-STUB-404"
        const val BAD_REQUEST = "HR-STUB-400"
        /** How long an e-mailed code is announced as good, and how long until the next may be asked for. */
        const val CODE_SECONDS = 600
        const val RESEND_SECONDS = 60
        /** The cursor the client drops before asking for a full snapshot again. */
        const val CURSOR_EXPIRED = "HR-SYNC-013"

        private const val MODEL_PREFERENCES = "/v2/account-data/model-preferences"

        private val FORWARDED = listOf("Content-Type", "Range", "If-Match")
        private val HOP_BY_HOP = setOf("connection", "transfer-encoding", "keep-alive")

        /**
         * Starts the gateway stand-in on 127.0.0.1:8642 and this service on 127.0.0.1:8643, relaying to it
         * (args: account port, gateway port).
         */
        @JvmStatic
        fun main(args: Array<String>) {
            val gateway = GatewayStandIn().start(args.getOrNull(1)?.toInt() ?: 8642)
            AccountStandIn(gateway).start(args.getOrNull(0)?.toInt() ?: 8643)
            // The server's threads are daemons: keep the process up until it is stopped.
            Thread.currentThread().join()
        }
    }
}

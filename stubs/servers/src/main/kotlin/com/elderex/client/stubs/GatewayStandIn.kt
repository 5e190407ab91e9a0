// Gateway stand-in: profiles, sessions, messages and files in memory, the REST paths under /api and the
// JSON-RPC WebSocket at /api/ws that the app's HermesRestApi and HermesGatewayClient use.
package com.elderex.client.stubs

import java.net.URLConnection
import java.security.MessageDigest
import java.util.UUID
import java.util.concurrent.CopyOnWriteArraySet
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.add
import kotlinx.serialization.json.booleanOrNull
import kotlinx.serialization.json.buildJsonArray
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.RecordedRequest
import okio.Buffer

/**
 * Stands in for the gateway. A prompt is answered by an assistant message built from the prompt's
 * own text, delivered as events the way the client follows a running session.
 */
class GatewayStandIn(profiles: List<String> = listOf("default"), log: (String) -> Unit = ::println) :
    StandInServer("gateway", log) {

    internal class Session(val id: String, val profile: String, var cwd: String) {
        var title = ""
        var model = DEFAULT_MODEL
        var provider = DEFAULT_PROVIDER
        var reasoning = "medium"
        var archived = false
        var running = false
        var lastActive = System.currentTimeMillis() / 1000
        val messages = mutableListOf<JsonObject>()
    }

    private val lock = Any()
    private val configs = profiles.associateWith { p ->
        buildJsonObject { put("model", DEFAULT_MODEL); put("provider", DEFAULT_PROVIDER); put("profile", p) }
    }.toMutableMap()
    private val sessions = LinkedHashMap<String, Session>()
    private val settings = GatewayStandInSettings(profiles)
    private val files = HashMap<String, ByteArray>()
    private val downloads = HashMap<String, String>()
    private val updates = UpdateSource()
    private val sockets = CopyOnWriteArraySet<WebSocket>()
    /** Run-lifecycle changes not yet acknowledged, oldest first; ids count up from 1. */
    private val lifecycle = mutableListOf<JsonObject>()
    private var lifecycleSeq = 0L
    /** The messaging platforms' status (GatewayStandInNotifications.kt). */
    val messaging = MessagingPlatformsStandIn()
    private val tools = GatewayStandInTools(messaging) { configs.keys }
    /** Cron jobs and messaging channels (GatewayStandInHealth.kt). */
    val health = GatewayStandInHealth(messaging, tools, lock)
    private val projects = GatewayStandInProjects({ sessions.values.map { it.cwd } }, { "/workspace/$it" }) { id, folder ->
        sessions[id]?.also { it.cwd = folder; broadcast("sessions.changed", id, buildJsonObject { put("profile", it.profile) }) } != null
    }

    override fun route(request: RecordedRequest): MockResponse {
        val url = request.requestUrl!!
        val path = url.encodedPath
        val profile = url.queryParameter("profile")
        val method = request.method!!
        return synchronized(lock) {
            when {
                path == "/api/ws" -> MockResponse().withWebSocketUpgrade(RpcSocket())
                path == "/api/messaging/platforms" -> messaging.status()
                path == "/api/status" -> json(buildJsonObject { put("status", "ok"); put("version", VERSION) })
                path == "/api/profiles" -> json(buildJsonObject {
                    put("profiles", buildJsonArray {
                        configs.keys.forEach { add(buildJsonObject { put("name", it); put("is_default", it == "default") }) }
                    })
                })
                path == "/api/config" -> {
                    val name = profile ?: "default"
                    if (name !in configs) return@synchronized error(404, NOT_FOUND)
                    if (method == "PUT") {
                        configs[name] = request.jsonBody()["config"] as? JsonObject ?: return@synchronized error(400, BAD_REQUEST)
                    }
                    json(configs.getValue(name))
                }
                path.startsWith("/api/env") -> settings.env(request, path, profile ?: "default")
                path == "/api/sessions" -> sessionList(profile)
                path.startsWith("/api/sessions/") -> session(request, path.removePrefix("/api/sessions/").split('/'), profile)
                path.startsWith("/api/profiles/") && path.endsWith("/model") && method == "PUT" -> {
                    val name = path.removePrefix("/api/profiles/").removeSuffix("/model")
                    val body = request.jsonBody()
                    val model = body.string("model") ?: return@synchronized error(400, BAD_REQUEST)
                    val config = configs[name] ?: return@synchronized error(404, NOT_FOUND)
                    configs[name] = JsonObject(config + mapOf("model" to JsonPrimitive(model), "provider" to JsonPrimitive(body.string("provider"))))
                    json(configs.getValue(name))
                }
                path == "/api/files/upload" && method == "POST" -> upload(url.queryParameter("name"), request.body.readByteArray())
                path == "/api/files" -> file(url.queryParameter("path"), method, request)
                path == "/api/lifecycle/events" -> lifecycleEvents(url.queryParameter("after")?.toLongOrNull() ?: 0L)
                path == "/api/lifecycle/events/ack" && method == "POST" -> {
                    val ids = (request.jsonBody()["event_ids"] as? JsonArray).orEmpty().map { (it as JsonPrimitive).content }.toSet()
                    lifecycle.removeAll { it.string("id") in ids }
                    json(buildJsonObject { put("acknowledged", ids.size) })
                }
                path == "/api/files/downloads" && method == "POST" -> prepareDownload(request.jsonBody().string("path"))
                path.startsWith("/api/files/downloads/") ->
                    downloads[path.substringAfterLast('/')]?.let { file(it, method, request) } ?: error(404, NOT_FOUND)
                path.startsWith("/updates/") -> updates.route(request)
                tools.handles(path) -> tools.route(method, path, profile, request.body.readUtf8())
                else -> error(404, NOT_FOUND)
            }
        }
    }

    /** The unacknowledged events after the cursor [after], and the cursor past the last of them. */
    private fun lifecycleEvents(after: Long): MockResponse {
        val page = lifecycle.filter { it.string("id")!!.toLong() > after }
        return json(buildJsonObject {
            put("events", JsonArray(page))
            put("cursor", page.lastOrNull()?.string("id") ?: after.toString())
        })
    }

    private fun lifecycleEvent(session: Session, phase: String) {
        lifecycle += buildJsonObject {
            put("id", (++lifecycleSeq).toString()); put("session_id", session.id)
            put("profile", session.profile); put("phase", phase)
        }
    }

    /** `profile=*` lists every profile with its totals; a name lists that profile only. */
    private fun sessionList(profile: String?): MockResponse {
        val listed = sessions.values.filter { profile == "*" || it.profile == (profile ?: "default") }
        return json(buildJsonObject {
            put("sessions", buildJsonArray { listed.forEach { add(it.toJson()) } })
            put("total", listed.size)
            put("profile_totals", buildJsonObject { listed.groupingBy { it.profile }.eachCount().forEach { (p, n) -> put(p, n) } })
        })
    }

    /**
     * `GET /api/sessions/{id}` is the list row, `PATCH` `{archived}` archives or restores it, `DELETE` removes
     * it; `GET …/messages` is the history, the latest [HISTORY_WINDOW] turns or a `limit`/`offset` page.
     */
    private fun session(request: RecordedRequest, parts: List<String>, profile: String?): MockResponse {
        val method = request.method!!
        val session = sessions[parts[0]]?.takeIf { profile == null || it.profile == profile } ?: return error(404, NOT_FOUND)
        return when {
            method == "GET" && parts.size == 1 -> json(buildJsonObject { put("session", session.toJson()) })
            method == "PATCH" && parts.size == 1 -> {
                session.archived = (request.jsonBody()["archived"] as? JsonPrimitive)?.booleanOrNull ?: return error(400, BAD_REQUEST)
                broadcast("sessions.changed", session.id, buildJsonObject { put("profile", session.profile) })
                json(buildJsonObject { put("session", session.toJson()) })
            }
            method == "DELETE" && parts.size == 1 -> {
                sessions.remove(session.id)
                broadcast("sessions.changed", session.id, buildJsonObject { put("profile", session.profile) })
                json(buildJsonObject { put("deleted", true); put("session_id", session.id) })
            }
            method == "GET" && parts.getOrNull(1) == "messages" -> {
                val url = request.requestUrl!!
                val limit = url.queryParameter("limit")?.toIntOrNull() ?: HISTORY_WINDOW
                val page = url.queryParameter("offset")?.toIntOrNull()?.let { session.messages.drop(it).take(limit) }
                    ?: session.messages.takeLast(limit)
                json(buildJsonObject { put("messages", JsonArray(page)) })
            }
            else -> error(405, BAD_REQUEST)
        }
    }

    private fun upload(name: String?, bytes: ByteArray): MockResponse {
        val fileName = name?.substringAfterLast('/')?.takeIf { it.isNotBlank() } ?: return error(400, BAD_REQUEST)
        if (bytes.size > MAX_FILE_BYTES) return error(413, TOO_LARGE)
        val path = "/uploads/${UUID.randomUUID().toString().take(8)}/$fileName"
        files[path] = bytes
        return json(buildJsonObject { put("path", path); put("name", fileName); put("size", bytes.size) })
    }

    /** How many ranges of one download a client may fetch at once, as the download descriptor offers it. */
    @Volatile var maxConcurrentRanges = 1

    /** Rewrites a stored file in place, as the agent rewriting its output does: its etag changes with its bytes. */
    fun rewriteFile(path: String, bytes: ByteArray) = synchronized(lock) { files[path] = bytes }

    private fun prepareDownload(path: String?): MockResponse {
        val bytes = files[path] ?: return error(404, NOT_FOUND)
        val id = UUID.randomUUID().toString()
        downloads[id] = path!!
        return json(buildJsonObject {
            put("artifactId", id); put("sizeBytes", bytes.size); put("etag", etag(bytes))
            put("contentType", contentType(path)); put("maxBytes", MAX_FILE_BYTES); put("maxRangeBytes", 256 * 1024)
            put("maxConcurrentRanges", maxConcurrentRanges)
        })
    }

    /** A file's bytes: HEAD gives the sizes only, a `Range` gives 206 with that slice, `If-Match` must name the etag. */
    private fun file(path: String?, method: String, request: RecordedRequest): MockResponse {
        val bytes = files[path] ?: return error(404, NOT_FOUND)
        val tag = etag(bytes)
        request.getHeader("If-Match")?.let { if (it != tag) return error(412, CHANGED) }
        val answer = MockResponse().setHeader("Content-Type", contentType(path!!)).setHeader("etag", tag)
            .setHeader("x-hermes-max-file-bytes", MAX_FILE_BYTES).setHeader("x-hermes-file-channel", "1")
            .setHeader("x-hermes-max-download-bytes", MAX_FILE_BYTES)
        if (method == "HEAD") return answer.setBody("").setHeader("Content-Length", bytes.size)
        val range = request.getHeader("Range") ?: return answer.setBody(Buffer().write(bytes))
        val match = Regex("bytes=(\\d+)-(\\d*)").matchEntire(range)
        val start = match?.groupValues?.get(1)?.toLongOrNull()
        val end = minOf(match?.groupValues?.get(2)?.toLongOrNull() ?: (bytes.size - 1L), bytes.size - 1L)
        if (start == null || start > end) {
            return error(416, BAD_RANGE).setHeader("content-range", "bytes */${bytes.size}")
        }
        return answer.setResponseCode(206).setHeader("content-range", "bytes $start-$end/${bytes.size}")
            .setBody(Buffer().write(bytes, start.toInt(), (end - start + 1).toInt()))
    }

    /** One JSON-RPC 2.0 socket: answers each request by id, then sends the events the request caused. */
    private inner class RpcSocket : WebSocketListener() {
        override fun onOpen(webSocket: WebSocket, response: Response) {
            sockets += webSocket
        }

        override fun onMessage(webSocket: WebSocket, text: String) {
            val request = runCatching { Json.parseToJsonElement(text) as JsonObject }.getOrNull()
            val id = request?.get("id") ?: JsonPrimitive(null as String?)
            val method = request?.string("method")
            val after = mutableListOf<() -> Unit>()
            val answer = try {
                if (method == null) throw RpcError(-32600, "invalid request")
                val params = request["params"] as? JsonObject ?: JsonObject(emptyMap())
                buildJsonObject { put("result", synchronized(lock) { call(method, params, after) }) }
            } catch (e: RpcError) {
                buildJsonObject { put("error", buildJsonObject { put("code", e.code); put("message", e.message) }) }
            }
            webSocket.send(JsonObject(mapOf("jsonrpc" to JsonPrimitive("2.0"), "id" to id) + answer).toString())
            after.forEach { synchronized(lock) { it() } }
        }

        override fun onClosing(webSocket: WebSocket, code: Int, reason: String) {
            sockets -= webSocket
            webSocket.close(1000, null)
        }

        override fun onFailure(webSocket: WebSocket, t: Throwable, response: Response?) {
            sockets -= webSocket
        }
    }

    internal class RpcError(val code: Int, override val message: String) : Exception(message)

    /** The RPC methods of stubs/README.md; [after] runs once the answer is sent (a prompt's reply). */
    private fun call(method: String, params: JsonObject, after: MutableList<() -> Unit>): JsonElement {
        if (method == "commands.catalog") {
            return buildJsonObject {
                put("commands", buildJsonArray {
                    COMMANDS.forEach { (name, text) -> add(buildJsonObject { put("name", name); put("description", text) }) }
                })
            }
        }
        projects.call(method, params)?.let { return it }
        if (method == "session.active_list") {
            return buildJsonObject {
                put("sessions", buildJsonArray {
                    sessions.values.filter { !it.archived }.forEach {
                        add(buildJsonObject { put("id", it.id); put("session_key", it.id); put("status", if (it.running) "working" else "idle") })
                    }
                })
            }
        }
        if (method == "session.create") {
            val profile = params.string("profile") ?: "default"
            if (profile !in configs) throw RpcError(-32602, "unknown profile $profile")
            val session = Session("s-" + UUID.randomUUID().toString().take(12), profile, "/workspace/$profile")
            sessions[session.id] = session
            after += { broadcast("session.info", session.id, buildJsonObject { put("cwd", session.cwd); put("running", false) }) }
            return buildJsonObject { put("session_id", session.id); put("cwd", session.cwd) }
        }
        val session = sessions[params.string("session_id")]
            ?: throw RpcError(if (method in METHODS) 4001 else -32601, "unknown session or method: $method")
        return when (method) {
            "session.submit" -> {
                val text = params.string("text")?.takeIf { it.isNotBlank() } ?: throw RpcError(-32602, "text is required")
                session.messages += session.message("user", text)
                session.running = true
                after += { reply(session, text) }
                buildJsonObject { put("status", "accepted") }
            }
            "slash.exec" -> buildJsonObject { put("output", slash(session, params.string("command").orEmpty())) }
            "reasoning.set" -> {
                val effort = params.string("effort")?.takeIf { it in EFFORTS } ?: throw RpcError(-32602, "unknown effort")
                session.reasoning = effort
                buildJsonObject { put("effort", effort) }
            }
            "config.set" -> {
                // The value is `<model> --provider <provider> --session`, as the client's modelSwitchValue writes it.
                val words = params.string("value")?.split(Regex("\\s+")).orEmpty()
                val provider = words.getOrNull(words.indexOf("--provider") + 1)
                if (params.string("key") != "model" || words.isEmpty() || "--provider" !in words || provider == null) {
                    throw RpcError(-32602, "config.set takes key model and a value with --provider")
                }
                session.model = words.first()
                session.provider = provider
                buildJsonObject { put("status", "applied"); put("value", session.model) }
            }
            "reasoning.get", "session.interrupt" -> chatCall(method, session)
            "path.complete" -> {
                val word = params.string("word").orEmpty().removePrefix("@")
                buildJsonObject { put("items", buildJsonArray { files.keys.filter { it.startsWith(word) }.sorted().forEach { add(it) } }) }
            }
            "session.archive" -> {
                session.archived = params["archived"]?.let { (it as? JsonPrimitive)?.booleanOrNull } ?: true
                after += { broadcast("sessions.changed", session.id, buildJsonObject { put("profile", session.profile) }) }
                buildJsonObject { put("archived", session.archived); put("session_key", session.id) }
            }
            else -> throw RpcError(-32601, "method not found: $method")
        }
    }

    private fun slash(session: Session, command: String): String {
        val name = command.substringBefore(' ')
        val argument = command.substringAfter(' ', "").trim()
        return when (name) {
            "/help" -> COMMANDS.entries.joinToString("\n") { "${it.key} — ${it.value}" }
            "/model" -> "${session.model} (${session.provider})"
            "/title" -> {
                if (argument.isBlank()) throw RpcError(-32602, "/title needs a title")
                session.title = argument
                broadcast("session.title", session.id, buildJsonObject { put("title", argument) })
                "Title set to $argument"
            }
            else -> throw RpcError(4000, "unknown command $name")
        }
    }

    /** The assistant's answer to [prompt]: the session starts running, is titled if new, and completes. */
    private fun reply(session: Session, prompt: String) {
        broadcast("session.info", session.id, buildJsonObject { put("cwd", session.cwd); put("running", true) })
        lifecycleEvent(session, "thinking")
        if (session.title.isBlank()) {
            session.title = prompt.lineSequence().first().take(48)
            broadcast("session.title", session.id, buildJsonObject { put("title", session.title) })
        }
        val words = prompt.trim().split(Regex("\\s+")).size
        val answer = session.message("assistant", "You wrote $words word${if (words == 1) "" else "s"}: \"$prompt\"").delivering(prompt, files)
        session.messages += answer
        session.running = false
        session.lastActive = System.currentTimeMillis() / 1000
        broadcast("message.complete", session.id, answer)
        lifecycleEvent(session, "completed_unread")
        broadcast("session.info", session.id, buildJsonObject { put("cwd", session.cwd); put("running", false) })
        broadcast("sessions.changed", session.id, buildJsonObject { put("profile", session.profile) })
    }

    /** A message in the history's shape: a numeric id in its session, a global `message_uid`. */
    private fun Session.message(role: String, content: String) = buildJsonObject {
        put("id", messages.size + 1); put("message_uid", UUID.randomUUID().toString())
        put("role", role); put("content", content); put("timestamp", System.currentTimeMillis() / 1000.0)
    }

    /** Every open socket gets each event: `{"method":"event","params":{type, session_id, payload}}`. */
    private fun broadcast(type: String, sessionId: String, payload: JsonObject) {
        val event = buildJsonObject {
            put("jsonrpc", "2.0"); put("method", "event")
            put("params", buildJsonObject { put("type", type); put("session_id", sessionId); put("payload", payload) })
        }.toString()
        sockets.forEach { it.send(event) }
    }

    private fun Session.toJson() = buildJsonObject {
        put("id", id); put("title", title); put("model", model); put("provider", provider)
        put("message_count", messages.size); put("profile", profile); put("last_active", lastActive)
        put("cwd", cwd); put("archived", archived)
    }

    private fun etag(bytes: ByteArray) =
        "\"" + MessageDigest.getInstance("SHA-256").digest(bytes).take(8).joinToString("") { "%02x".format(it) } + "\""

    private fun contentType(path: String) = URLConnection.guessContentTypeFromName(path) ?: "application/octet-stream"

    companion object {
        const val VERSION = "stand-in"
        const val DEFAULT_MODEL = "echo"
        const val DEFAULT_PROVIDER = "stand-in"
        const val MAX_FILE_BYTES = 100L * 1024 * 1024
        /** Turns a history request gets when it names no limit. */
        const val HISTORY_WINDOW = 200

        // Error codes of the stand-in's own; the client shows whatever code the envelope names.
        const val NOT_FOUND = "HR-STUB-404"
        const val BAD_REQUEST = "HR-STUB-400"
        const val TOO_LARGE = "HR-STUB-413"
        const val BAD_RANGE = "HR-STUB-416"
        const val CHANGED = "HR-STUB-412"

        private val METHODS = setOf("session.submit", "slash.exec", "reasoning.set", "config.set", "path.complete", "session.archive", "reasoning.get", "session.interrupt")
        private val EFFORTS = setOf("none", "minimal", "low", "medium", "high", "xhigh")
        private val COMMANDS = mapOf("/help" to "list the commands", "/model" to "show the session's model", "/title" to "rename the session")

        /** Starts the gateway stand-in on 127.0.0.1:8642 (or the port given) until the process ends. */
        @JvmStatic
        fun main(args: Array<String>) {
            GatewayStandIn().start(args.firstOrNull()?.toInt() ?: 8642)
            // The server's threads are daemons: keep the process up until it is stopped.
            Thread.currentThread().join()
        }
    }
}

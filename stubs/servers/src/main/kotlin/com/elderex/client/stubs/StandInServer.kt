// Stand-in support: the HTTP server both stand-ins run on (127.0.0.1 only) and the JSON answers they share.
package com.elderex.client.stubs

import java.net.InetAddress
import java.util.UUID
import java.util.concurrent.TimeUnit
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.put
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest

/**
 * One server on 127.0.0.1 whose every request goes to [route]. MockWebServer is used only as a plain
 * HTTP/WebSocket listener: the answers come from the stand-in's own state, never from a queue.
 */
abstract class StandInServer(private val name: String, protected val log: (String) -> Unit) {
    private var server: MockWebServer? = null

    /** Base URL, e.g. `http://127.0.0.1:8642`; only valid between [start] and [stop]. */
    val url: String get() = "http://127.0.0.1:${checkNotNull(server) { "$name stand-in not started" }.port}"

    /** Listens on [port] of 127.0.0.1 (0 = a free one) and returns the base URL. */
    fun start(port: Int = 0): String {
        val started = MockWebServer()
        started.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse {
                // MockWebServer records every request; drop it so a long run keeps no upload bodies.
                started.takeRequest(0, TimeUnit.MILLISECONDS)
                return runCatching { route(request) }.getOrElse {
                    log("[$name] ${request.method} ${request.path} failed: $it")
                    error(400, "HR-STUB-400")
                }
            }
        }
        started.start(InetAddress.getByName("127.0.0.1"), port)
        server = started
        log("[$name] listening on $url")
        return url
    }

    fun stop() {
        server?.shutdown()
        server = null
    }

    protected abstract fun route(request: RecordedRequest): MockResponse

    /** The request body as a JSON object; an empty body reads as `{}`. */
    protected fun RecordedRequest.jsonBody(): JsonObject =
        body.readUtf8().ifBlank { "{}" }.let { Json.parseToJsonElement(it) as JsonObject }

    protected fun JsonObject.string(key: String): String? = (this[key] as? JsonPrimitive)?.contentOrNull

    companion object {
        fun json(element: JsonElement, status: Int = 200): MockResponse = MockResponse().setResponseCode(status)
            .setHeader("Content-Type", "application/json").setBody(element.toString())

        /** The `{"error":{code, correlationId}}` envelope both clients read. */
        fun error(status: Int, code: String): MockResponse = json(buildJsonObject {
            put("error", buildJsonObject { put("code", code); put("correlationId", UUID.randomUUID().toString()) })
        }, status)
    }
}

// Speech stand-in: the streaming speech-recognition service the voice input talks to. A recognition service can't be
// rebuilt here, so this one recognises nothing: it answers in the service's binary framing with a plain result made
// from the audio it got ("<seconds> seconds of speech"), which lets the app's voice code run end to end.
package com.elderex.client.stubs

import java.nio.ByteBuffer
import java.util.concurrent.atomic.AtomicInteger
import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.RecordedRequest
import okio.ByteString
import okio.ByteString.Companion.toByteString

/**
 * A WebSocket at `/asr`. Each frame: header 0x11, type<<4 | flags, serialisation<<4, 0; then the sequence (negated on
 * the last frame, flags 3), the payload's size and the payload. The client's opening frame (type 1) comes first, then
 * audio frames (type 2, 16 kHz mono s16le); each audio frame is answered by a response (type 9, JSON
 * `{"result":{"text"}}`) and the last one by the final response, after which the socket closes.
 */
class SpeechStandIn(log: (String) -> Unit = ::println) : StandInServer("speech", log) {
    /** The next this many recognitions fail: the service answers their first audio frame with an error frame (type 15). */
    val failNext = AtomicInteger()

    override fun route(request: RecordedRequest): MockResponse =
        if (request.requestUrl?.encodedPath == "/asr") MockResponse().withWebSocketUpgrade(Recognition())
        else error(404, GatewayStandIn.NOT_FOUND)

    private inner class Recognition : WebSocketListener() {
        private var configured = false
        private var audioBytes = 0L
        private var failing = false

        override fun onOpen(webSocket: WebSocket, response: Response) {
            failing = failNext.getAndUpdate { if (it > 0) it - 1 else 0 } > 0
        }

        override fun onMessage(webSocket: WebSocket, bytes: ByteString) {
            val frame = ByteBuffer.wrap(bytes.toByteArray())
            val type = frame.get(1).toInt() shr 4 and 0xF
            val last = frame.get(1).toInt() and 3 == 3
            val seq = frame.getInt(4)
            val size = frame.getInt(8)
            when {
                type == 1 -> configured = true
                type != 2 || !configured -> webSocket.send(failure(45000001, "audio before the opening frame"))
                failing -> {
                    webSocket.send(failure(55000031, "recognition failed"))
                    webSocket.close(1000, null)
                }
                else -> {
                    audioBytes += size
                    val text = "%.1f seconds of speech".format(audioBytes / 32_000.0)
                    webSocket.send(frame(0x9, if (last) 3 else 1, seq, """{"result":{"text":"$text"}}""".toByteArray()))
                    if (last) webSocket.close(1000, null)
                }
            }
        }
    }

    private fun frame(type: Int, flags: Int, head: Int, payload: ByteArray): ByteString =
        ByteBuffer.allocate(12 + payload.size).put(0x11).put((type shl 4 or flags).toByte()).put(0x10).put(0)
            .putInt(head).putInt(payload.size).put(payload).array().toByteString()

    private fun failure(code: Int, message: String) = frame(0xF, 0, code, message.toByteArray())

    companion object {
        @JvmStatic
        fun main(args: Array<String>) {
            SpeechStandIn().start(args.firstOrNull()?.toInt() ?: 8644)
            Thread.currentThread().join()
        }
    }
}

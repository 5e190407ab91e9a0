package com.elderex.client.ui.chat

import java.nio.ByteBuffer
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.contentOrNull
import okio.ByteString
import okio.ByteString.Companion.toByteString

/**
 * The binary frames of the streaming speech service. Every frame starts with four header bytes:
 * version and header size (0x11), message type and flags, serialisation and compression, and a
 * reserved zero. Flags 1 put a sequence number after the header; flags 3 mark the last frame, whose
 * sequence is sent negated. Then come the payload's size and the payload, both uncompressed.
 */
internal object DoubaoSpeechProtocol {
    private const val CONFIG = 0x1
    private const val AUDIO = 0x2
    private const val RESPONSE = 0x9
    private const val ERROR = 0xF
    private const val JSON = 0x1

    /** What the service answered: recognised text so far (the whole text when [last]), or its error. */
    class Answer(val text: String?, val last: Boolean, val error: String?)

    /** The first frame: the audio format (16 kHz mono s16le PCM), sequence 1. */
    fun start(): ByteString = frame(CONFIG, JSON, 1, false,
        """{"audio":{"format":"pcm","rate":16000,"bits":16,"channel":1},"request":{"show_utterances":false}}""".toByteArray())

    /** One chunk of PCM; [last] closes the stream and asks for the final text. */
    fun audio(seq: Int, pcm: ByteArray, last: Boolean): ByteString = frame(AUDIO, 0, seq, last, pcm)

    private fun frame(type: Int, serialisation: Int, seq: Int, last: Boolean, payload: ByteArray): ByteString =
        ByteBuffer.allocate(12 + payload.size)
            .put(0x11).put(((type shl 4) or if (last) 3 else 1).toByte()).put((serialisation shl 4).toByte()).put(0)
            .putInt(if (last) -seq else seq).putInt(payload.size).put(payload)
            .array().toByteString()

    /** Reads a frame of the service; a frame of another type, or a short one, reads as an error. */
    fun parse(frame: ByteString): Answer {
        val buffer = ByteBuffer.wrap(frame.toByteArray())
        if (buffer.remaining() < 12) return Answer(null, true, "short frame")
        buffer.position(1)
        val typeAndFlags = buffer.get().toInt()
        buffer.position(4)
        val head = buffer.getInt()
        val size = buffer.getInt().coerceIn(0, buffer.remaining())
        val payload = ByteArray(size).also(buffer::get)
        return when (typeAndFlags shr 4 and 0xF) {
            // An error frame carries its code where a response has its sequence.
            ERROR -> Answer(null, true, "$head ${payload.decodeToString()}")
            RESPONSE -> {
                val result = (Json.parseToJsonElement(payload.decodeToString()) as? JsonObject)?.get("result") as? JsonObject
                Answer((result?.get("text") as? JsonPrimitive)?.contentOrNull, typeAndFlags and 3 == 3, null)
            }
            else -> Answer(null, true, "unexpected frame ${typeAndFlags shr 4}")
        }
    }
}

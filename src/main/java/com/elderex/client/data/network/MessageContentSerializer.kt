package com.elderex.client.data.network

import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.PrimitiveKind
import kotlinx.serialization.descriptors.PrimitiveSerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonDecoder
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.contentOrNull

/**
 * Message content comes as a string or as a list of parts (`{"type":"text","text":…}`, images,
 * …). Parts read as their text joined by blank lines; parts without text are left to other fields.
 */
internal object MessageContentSerializer : KSerializer<String> {
    override val descriptor = PrimitiveSerialDescriptor("MessageContent", PrimitiveKind.STRING)

    override fun deserialize(decoder: Decoder): String {
        val element = (decoder as? JsonDecoder)?.decodeJsonElement() ?: return decoder.decodeString()
        return when (element) {
            is JsonPrimitive -> element.contentOrNull.orEmpty()
            is JsonArray -> element.mapNotNull { part ->
                when (part) {
                    is JsonPrimitive -> part.contentOrNull
                    is JsonObject -> (part["text"] as? JsonPrimitive)?.contentOrNull
                    else -> null
                }
            }.joinToString("\n\n")
            is JsonObject -> (element["text"] as? JsonPrimitive)?.contentOrNull.orEmpty()
        }
    }

    override fun serialize(encoder: Encoder, value: String) = encoder.encodeString(value)
}

// The voice input's RPC method of the gateway stand-in: where the speech service is, from the gateway's settings.
package com.elderex.client.stubs

import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put

/**
 * `voice.asr` → `{url, headers}`: the speech service's WebSocket address and the headers it wants, from the default
 * profile's environment settings `VOICE_ASR_URL` and `VOICE_ASR_KEY` (sent as `X-Api-Access-Key`). The app holds no
 * speech credentials; an unset address is 4004. Any other method is not this file's (null).
 */
internal fun voiceCall(method: String, setting: (String) -> String?): JsonElement? {
    if (method != "voice.asr") return null
    val url = setting("VOICE_ASR_URL") ?: throw GatewayStandIn.RpcError(4004, "speech service not configured")
    return buildJsonObject {
        put("url", url)
        put("headers", buildJsonObject { setting("VOICE_ASR_KEY")?.let { put("X-Api-Access-Key", it) } })
    }
}

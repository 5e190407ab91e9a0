package com.elderex.client.data.network

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.KSerializer
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody.Companion.toRequestBody

// The gateway calls of the cron editor and detail page, the messaging channels and the toolsets
// (ToolsRepository): REST under /api/cron, /api/messaging and /api/tools, with the profile as query.

/** A cron job as the editor saves it; [deliver] null is the local save-and-push target. */
internal fun cronJobBody(name: String, schedule: String, prompt: String, deliver: String?): JsonObject = buildJsonObject {
    put("name", name)
    put("schedule", schedule)
    put("prompt", prompt)
    put("deliver", deliver ?: "local")
}

internal suspend fun HermesRestApi.createCronJob(body: JsonObject, profile: String?): CronJobDto =
    sendFor("POST", "/api/cron/jobs${profileParam(profile, true)}", body, CronJobDto.serializer())

internal suspend fun HermesRestApi.updateCronJob(id: String, body: JsonObject, profile: String?): CronJobDto =
    sendFor("PUT", "/api/cron/jobs/${encode(id)}${profileParam(profile, true)}", body, CronJobDto.serializer())

internal suspend fun HermesRestApi.cronRuns(id: String, profile: String?): List<CronRunDto> =
    getFor("/api/cron/jobs/${encode(id)}/runs${profileParam(profile, true)}", CronRunsDto.serializer()).runs

internal suspend fun HermesRestApi.cronDeliveryTargets(profile: String?): List<CronDeliveryTargetDto> =
    getFor("/api/cron/targets${profileParam(profile, true)}", CronDeliveryTargetsDto.serializer()).targets

internal suspend fun HermesRestApi.testMessagingPlatform(id: String, profile: String?): MessagingTestDto =
    sendFor("POST", "/api/messaging/platforms/${encode(id)}/test${profileParam(profile, true)}", JsonObject(emptyMap()), MessagingTestDto.serializer())

internal suspend fun HermesRestApi.toolsets(profile: String?): List<ToolsetDto> =
    getFor("/api/tools/toolsets${profileParam(profile, true)}", ToolsetsDto.serializer()).toolsets

internal suspend fun HermesRestApi.setToolsetEnabled(name: String, enabled: Boolean, profile: String?): ToolsetDto =
    sendFor("PUT", "/api/tools/toolsets/${encode(name)}${profileParam(profile, true)}", buildJsonObject { put("enabled", enabled) }, ToolsetDto.serializer())

/** `GET /api/cron/jobs/{id}/runs` wraps its list, newest first. */
@Serializable
internal data class CronRunsDto(val runs: List<CronRunDto> = emptyList())

/** A group of tools the agent may use; [enabled] is the profile's own switch. */
@Serializable
data class ToolsetDto(
    val name: String,
    val label: String? = null,
    val description: String? = null,
    val enabled: Boolean = false,
    val tools: List<String> = emptyList(),
)

@Serializable
internal data class ToolsetsDto(val toolsets: List<ToolsetDto> = emptyList())

private suspend fun <T> HermesRestApi.getFor(path: String, serializer: KSerializer<T>): T =
    json.decodeFromString(serializer, getRaw(path))

/** Sends [body] off the main thread; a refusal becomes [HermesApiException] with the envelope's code. */
private suspend fun <T> HermesRestApi.sendFor(method: String, path: String, body: JsonElement, serializer: KSerializer<T>): T =
    withContext(Dispatchers.IO) {
        val payload = json.encodeToString(JsonElement.serializer(), body).toRequestBody("application/json".toMediaType())
        restCall(builder(path).method(method, payload).build()).execute().use { response ->
            if (!response.isSuccessful) throw artifactResponseError(response)
            json.decodeFromString(serializer, response.body!!.string())
        }
    }

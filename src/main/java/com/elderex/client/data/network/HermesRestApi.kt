package com.elderex.client.data.network

import com.elderex.client.data.auth.AccountConnection
import com.elderex.client.data.auth.AccountDeviceRouteMode
import com.elderex.client.data.auth.AccountSessionManager
import com.elderex.client.data.repository.InstanceModelMutation
import com.elderex.client.data.repository.InstanceModelSnapshot
import com.elderex.client.domain.ArtifactDownloadDescriptor
import java.io.File
import java.io.IOException
import java.io.RandomAccessFile
import java.net.URLEncoder
import com.elderex.client.data.downloads.ArtifactStreamEvent
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn
import java.util.concurrent.CancellationException
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.serialization.KSerializer
import kotlinx.serialization.builtins.MapSerializer
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put
import okhttp3.Call
import okhttp3.Callback
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

/**
 * REST client of the gateway: direct on [okHttp], routed through the account service on
 * [accountOkHttp]. Every request resolves its route when it is built, so a device switch between
 * two calls never sends the second one to the old device.
 */
class HermesRestApi internal constructor(
    internal val okHttp: OkHttpClient,
    private val accountOkHttp: OkHttpClient,
    internal val json: Json,
    private val route: suspend (deviceId: String?) -> AccountConnection?,
    private val recoverySignal: RoutedRestRecoverySignal,
) {
    /** The account session's connection to the device, or the gateway set up directly while signed out. */
    constructor(
        okHttp: OkHttpClient,
        accountOkHttp: OkHttpClient,
        json: Json,
        accountSessions: AccountSessionManager,
        recoverySignal: RoutedRestRecoverySignal,
    ) : this(okHttp, accountOkHttp, json, { deviceId ->
        (deviceId ?: accountSessions.session.value?.selectedDeviceId)?.let { accountSessions.connection(it) }
            ?: accountSessions.directConnection()
    }, recoverySignal)

    /**
     * Base URL, bearer and device route of [path]. An explicit device goes under
     * `/v2/devices/{id}`, the same prefix the WebSocket takes in place of `/api`.
     */
    internal suspend fun builder(path: String, deviceId: String? = null, owner: SendTransportOwner? = null): Request.Builder {
        if (owner != null && !owner.isCurrent()) throw GatewayRequestNotSentException("send route changed")
        val target = route(deviceId ?: owner?.route?.deviceId)
            ?: throw GatewayRequestNotSentException("no gateway connection")
        val base = target.baseUrl.trimEnd('/')
        val url = when (target.deviceRouteMode) {
            AccountDeviceRouteMode.SINGLE_BINDING -> base + path
            AccountDeviceRouteMode.EXPLICIT_DEVICE ->
                "$base/v2/devices/${encode(target.deviceId).replace("+", "%20")}${path.removePrefix("/api")}"
        }
        return Request.Builder().url(url).tag(AccountConnection::class.java, target).apply {
            if (target.bearer.isNotBlank()) header("Authorization", "Bearer ${target.bearer}")
        }
    }

    /**
     * Requests routed through an account take the account client, whose read timeout suits plain
     * REST; a gateway set up directly (no account) is reached on [okHttp].
     */
    internal fun clientFor(request: Request): OkHttpClient =
        if (request.tag(AccountConnection::class.java)?.accountId != null) accountOkHttp else okHttp

    internal fun restCall(request: Request): Call = clientFor(request).newCall(request)

    internal fun profileParam(profile: String?, first: Boolean = false): String =
        if (profile.isNullOrBlank()) "" else (if (first) "?" else "&") + "profile=" + encode(profile)

    internal fun encode(value: String): String = URLEncoder.encode(value, "UTF-8")

    /** Polled paths: logged only when slow, so the debug log is not flooded. */
    internal fun isQuietPath(path: String): Boolean = QUIET_PATHS.any { path.startsWith(it) }

    /** GET of [path]'s body text; error envelopes become [HermesApiException] in [GetRawCallback]. */
    internal suspend fun getRaw(path: String, deviceId: String? = null): String {
        // An owner in the coroutine context (a draft's send route) stops the read once the route changes.
        val call = restCall(builder(path, deviceId, currentCoroutineContext()[SendTransportOwner.Key]).get().build())
        val started = System.currentTimeMillis()
        return suspendCancellableCoroutine { continuation ->
            continuation.invokeOnCancellation { CallCanceller(call)(it ?: CancellationException()) }
            call.enqueue(GetRawCallback(started, continuation, path, this))
        }.also { recoverySignal.succeeded() }
    }

    private suspend fun <T> get(path: String, serializer: KSerializer<T>, deviceId: String? = null): T =
        json.decodeFromString(serializer, getRaw(path, deviceId))

    /** Sends a JSON body and returns the answer text; failures decode like [artifactResponseError]. */
    private suspend fun send(method: String, path: String, body: JsonElement?, deviceId: String? = null): String {
        val payload = body?.let { json.encodeToString(JsonElement.serializer(), it) }.orEmpty()
        val request = builder(path, deviceId)
            .method(method, if (body == null && method == "DELETE") null else payload.toRequestBody(JSON_TYPE))
            .build()
        val call = restCall(request)
        return suspendCancellableCoroutine<String> { continuation ->
            continuation.invokeOnCancellation { call.cancel() }
            call.enqueue(object : Callback {
                override fun onFailure(call: Call, e: IOException) {
                    continuation.resumeWithException(e)
                }

                override fun onResponse(call: Call, response: Response) {
                    runCatching {
                        response.use {
                            if (!it.isSuccessful) throw artifactResponseError(it)
                            it.body!!.string()
                        }
                    }.onSuccess { continuation.resume(it) }.onFailure { continuation.resumeWithException(it) }
                }
            })
        }.also { recoverySignal.succeeded() }
    }

    /** Error of a failed response: the envelope's `HR-…` code and correlation id when it names them. */
    internal fun artifactResponseError(response: Response): HermesApiException {
        val body = runCatching { response.peekBody(16 * 1024).string() }.getOrDefault("")
        val error = runCatching { json.decodeFromString(AccountErrorEnvelopeDto.serializer(), body).error }.getOrNull()
        return HermesApiException(response.code, error?.code ?: body.ifBlank { "HTTP ${response.code}" }, error?.code, error?.correlationId)
    }

    suspend fun getConfig(profile: String? = null): JsonObject =
        json.parseToJsonElement(getRaw("/api/config${profileParam(profile, true)}")).jsonObject

    suspend fun setProfileModel(name: String, provider: String, model: String) {
        send("PUT", "/api/profiles/${encode(name)}/model", buildJsonObject { put("provider", provider); put("model", model) })
    }

    suspend fun envVars(profile: String? = null): Map<String, EnvVarDto> =
        get("/api/env${profileParam(profile, true)}", MapSerializer(String.serializer(), EnvVarDto.serializer()))

    suspend fun setEnv(key: String, value: String, profile: String? = null) {
        send("PUT", "/api/env${profileParam(profile, true)}", buildJsonObject { put("key", key); put("value", value) })
    }

    suspend fun revealEnv(key: String, profile: String? = null): String? {
        val answer = send("POST", "/api/env/reveal${profileParam(profile, true)}", buildJsonObject { put("key", key) })
        return (json.parseToJsonElement(answer).jsonObject["value"] as? JsonPrimitive)?.takeIf { it.isString }?.content
    }

    suspend fun analyticsUsage(profile: String? = null, days: Int = 30): UsageDto =
        get("/api/analytics/usage?days=$days${profileParam(profile)}", UsageDto.serializer())

    suspend fun profiles(): List<ProfileDto> = get("/api/profiles", ProfilesDto.serializer()).profiles

    /** Sessions of every profile in one answer, with each profile's total. */
    suspend fun allProfileSessions(): ProfileSessionsDto = get("/api/sessions?profile=*", ProfileSessionsDto.serializer())

    suspend fun cronJobs(profile: String? = null): List<CronJobDto> =
        get("/api/cron/jobs${profileParam(profile, true)}", CronJobsDto.serializer()).jobs

    suspend fun cronJob(id: String, profile: String? = null): CronJobDto =
        get("/api/cron/jobs/${encode(id)}${profileParam(profile, true)}", CronJobDto.serializer())

    /** [action] is `pause`, `resume` or `trigger`; null deletes the job. */
    suspend fun cronAction(id: String, action: String?, profile: String? = null) {
        val path = "/api/cron/jobs/${encode(id)}" + (action?.let { "/$it" } ?: "") + profileParam(profile, true)
        send(if (action == null) "DELETE" else "POST", path, if (action == null) null else JsonObject(emptyMap()))
    }

    /** The messaging platforms the gateway bridges for [profile], with their state. */
    suspend fun messagingPlatforms(profile: String? = null): List<MessagingPlatformDto> =
        get("/api/messaging/platforms${profileParam(profile, true)}", MessagingPlatformsDto.serializer()).platforms

    suspend fun instanceModelPreferences(deviceId: String): InstanceModelSnapshot =
        get("/api/model-preferences", InstanceModelSnapshot.serializer(), deviceId)

    suspend fun setInstanceModelPreference(mutation: InstanceModelMutation, deviceId: String): InstanceModelSnapshot {
        val body = json.encodeToJsonElement(InstanceModelMutation.serializer(), mutation)
        return json.decodeFromString(InstanceModelSnapshot.serializer(), send("PUT", "/api/model-preferences", body, deviceId))
    }

    /** Who artifacts are read for: account, base URL and device. A change voids ranges already read. */
    suspend fun artifactOwnerKey(deviceId: String?): String? =
        route(deviceId)?.let { "${it.baseUrl}#${it.accountId}#${it.deviceId}" }

    /** Throws 401 HR-AUTH-001 when the route changed since [owner] was taken. */
    internal suspend fun requireArtifactOwner(owner: String, deviceId: String?) {
        if (artifactOwnerKey(deviceId) != owner) throw HermesApiException(401, "artifact owner changed", "HR-AUTH-001")
    }

    suspend fun prepareArtifactDownload(path: String, deviceId: String?, owner: String): ArtifactDownloadDescriptor {
        requireArtifactOwner(owner, deviceId)
        val answer = send("POST", "/api/files/downloads", buildJsonObject { put("path", path) }, deviceId)
        return json.decodeFromString(ArtifactDownloadDescriptor.serializer(), answer).also { requireArtifactOwner(owner, deviceId) }
    }

    suspend fun readArtifactRangeWithProgress(
        descriptor: ArtifactDownloadDescriptor,
        start: Long,
        count: Int,
        deviceId: String?,
        owner: String,
        onProgress: (Long) -> Unit,
    ): ByteArray = coroutineScope { readArtifactRangeWithProgress(this@HermesRestApi, count, descriptor, start, owner, deviceId, onProgress) }

    /** Appends the rest of the artifact to [partial] range by range, so a broken transfer resumes where it stopped. */
    suspend fun downloadArtifactRange(
        descriptor: ArtifactDownloadDescriptor,
        partial: File,
        deviceId: String?,
        owner: String,
        onProgress: (Long) -> Unit,
    ) {
        val step = descriptor.maxRangeBytes.coerceIn(256 * 1024, 1024 * 1024)
        RandomAccessFile(partial, "rw").use { file ->
            var written = file.length().coerceAtMost(descriptor.sizeBytes)
            file.setLength(written)
            while (written < descriptor.sizeBytes) {
                val count = minOf(step.toLong(), descriptor.sizeBytes - written).toInt()
                val base = written
                val bytes = readArtifactRangeWithProgress(descriptor, base, count, deviceId, owner) { onProgress(base + it) }
                file.seek(base)
                file.write(bytes)
                written += bytes.size
            }
        }
    }

    /**
     * One range of [path] as a stream: first the answer's etag and full size, then the bytes as
     * they arrive, so the caller can refuse a changed source before writing anything.
     * [immutableUrl], when the descriptor named one, is read instead of the path.
     */
    fun streamArtifact(
        path: String,
        rangeStart: Long,
        rangeEnd: Long,
        owner: String,
        deviceId: String?,
        fallbackContentType: String,
        expectedContentLength: Long,
        expectedEtag: String?,
        immutableUrl: String?,
        expectedSizeBytes: Long,
    ): Flow<ArtifactStreamEvent> = flow {
        require(rangeStart in 0..rangeEnd && rangeEnd < expectedSizeBytes)
        requireArtifactOwner(owner, deviceId)
        val request = builder(immutableUrl ?: "/api/files?path=${encode(path)}", deviceId)
            .header("Range", "bytes=$rangeStart-$rangeEnd")
            .apply { expectedEtag?.let { header("If-Match", it) } }
            .get().build()
        restCall(request).execute().use { response ->
            if (response.code != 206) {
                throw if (response.isSuccessful) HermesApiException(501, "range not supported", "HR-FILE-012") else artifactResponseError(response)
            }
            val body = response.body!!
            // The size after the slash of content-range is the whole file's; a missing one is the size expected.
            val total = response.header("content-range")?.substringAfterLast('/')?.toLongOrNull() ?: expectedContentLength
            emit(ArtifactStreamEvent.Metadata(response.header("etag"), total))
            body.byteStream().use { input ->
                val buffer = ByteArray(64 * 1024)
                var remaining = rangeEnd - rangeStart + 1
                while (remaining > 0) {
                    val read = input.read(buffer, 0, minOf(buffer.size.toLong(), remaining).toInt())
                    if (read < 0) throw HermesApiException(502, "incomplete artifact range")
                    remaining -= read
                    emit(ArtifactStreamEvent.Bytes(buffer.copyOf(read)))
                }
            }
        }
        requireArtifactOwner(owner, deviceId)
    }.flowOn(Dispatchers.IO)

    /** Whole-file GET with the 100 MiB cap `/api/files` applies when no larger channel is offered. */
    suspend fun downloadArtifact(remotePath: String, destination: File): File =
        downloadArtifact(remotePath, null, destination, DEFAULT_MAX_FILE_BYTES) { _, _ -> }

    suspend fun uploadArtifact(name: String, body: RequestBody, expectedSize: Long): UploadedArtifact =
        coroutineScope { uploadArtifactBody(this@HermesRestApi, name, body, expectedSize) }

    private companion object {
        val JSON_TYPE = "application/json".toMediaType()
        val QUIET_PATHS = listOf("/api/status", "/api/sessions")
        const val DEFAULT_MAX_FILE_BYTES = 100L * 1024 * 1024
    }
}

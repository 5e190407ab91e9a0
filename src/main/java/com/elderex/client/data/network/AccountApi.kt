package com.elderex.client.data.network

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import okhttp3.Call
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

/** HTTP client of the account service, on the account OkHttpClient. */
class AccountApi(
    private val client: OkHttpClient,
    internal val json: Json,
) {
    internal fun call(request: Request): Call = client.newCall(request)

    /** The base URL may be configured with or without a trailing slash; paths start with one. */
    internal fun url(baseUrl: String, path: String): String = baseUrl.trimEnd('/') + path

    /**
     * Reads the `{"error":{code, correlationId}}` envelope when there is one. Rate limits,
     * timeouts and server faults may pass on retry; everything else is the request's own fault.
     */
    internal fun accountError(status: Int, body: String): AccountApiException {
        val error = runCatching { json.decodeFromString(AccountErrorEnvelopeDto.serializer(), body).error }.getOrNull()
        val retryable = status == 408 || status == 429 || status >= 500
        return AccountApiException(status, error?.code, retryable, error?.correlationId)
    }

    suspend fun capabilities(baseUrl: String): AccountCapabilitiesDto = io {
        capabilities(Request.Builder().url(url(baseUrl, "/v2/capabilities")).get().build())
    }

    /** Without a cursor the server sends a full snapshot; with one, the page after it. */
    suspend fun modelPreferences(baseUrl: String, bearer: String, cursor: String? = null): ModelPreferencesSnapshotDto = io {
        val address = url(baseUrl, MODEL_PREFERENCES).toHttpUrl().newBuilder()
            .apply { if (cursor != null) addQueryParameter("cursor", cursor) }.build()
        modelPreferences(authorized(bearer).url(address).get().build())
    }

    suspend fun resolveModelPreference(baseUrl: String, bearer: String, provider: String, model: String): ModelPreferenceResolveDto = io {
        val body = buildJsonObject { put("provider", provider); put("model", model) }.toString()
        resolveModelPreference(authorized(bearer).url(url(baseUrl, "$MODEL_PREFERENCES/resolve")).post(body.toRequestBody(JSON)).build())
    }

    suspend fun setModelPreference(baseUrl: String, bearer: String, op: ModelPreferenceOperationDto): ModelPreferenceResultDto = io {
        val body = json.encodeToString(ModelPreferenceOperationDto.serializer(), op)
        setModelPreference(authorized(bearer).url(url(baseUrl, "$MODEL_PREFERENCES/operations")).post(body.toRequestBody(JSON)).build())
    }

    suspend fun devices(baseUrl: String, bearer: String): AccountDevicesResponseDto = io {
        val body = execute(authorized(bearer).url(url(baseUrl, "/v2/devices")).get().build())
        json.decodeFromString(AccountDevicesResponseDto.serializer(), body)
    }

    suspend fun putPushRegistration(baseUrl: String, bearer: String, provider: String, token: String) {
        val body = buildJsonObject { put("provider", provider); put("token", token) }.toString()
        io { execute(authorized(bearer).url(url(baseUrl, PUSH_REGISTRATION)).put(body.toRequestBody(JSON)).build()) }
    }

    suspend fun deletePushRegistration(baseUrl: String, bearer: String) {
        io { execute(authorized(bearer).url(url(baseUrl, PUSH_REGISTRATION)).delete().build()) }
    }

    /** E-mails a sign-in code to [email]; the answer times the code and the next resend. */
    suspend fun startEmailSignIn(baseUrl: String, email: String): AccountEmailChallengeDto = io {
        val body = buildJsonObject { put("email", email) }.toString()
        val text = execute(Request.Builder().url(url(baseUrl, "/v2/auth/email/start")).post(body.toRequestBody(JSON)).build())
        json.decodeFromString(AccountEmailChallengeDto.serializer(), text)
    }

    /** Trades the e-mailed code for the account, this installation's record and the first tokens. */
    internal suspend fun verifyEmailSignIn(baseUrl: String, email: String, code: String, displayName: String): AccountExchangeResponseDto = io {
        val body = buildJsonObject {
            put("email", email)
            put("code", code)
            put("installation", buildJsonObject { put("platform", "android"); put("displayName", displayName) })
        }.toString()
        val text = execute(Request.Builder().url(url(baseUrl, "/v2/auth/email/verify")).post(body.toRequestBody(JSON)).build())
        json.decodeFromString(AccountExchangeResponseDto.serializer(), text)
    }

    /** E-mails the signed-in account a code that confirms its deletion. */
    suspend fun requestAccountDeletionCode(baseUrl: String, bearer: String): AccountEmailChallengeDto = io {
        val text = execute(authorized(bearer).url(url(baseUrl, "$ACCOUNT_DELETION/code")).post("{}".toRequestBody(JSON)).build())
        json.decodeFromString(AccountEmailChallengeDto.serializer(), text)
    }

    /** The deletion code buys a short-lived grant scoped to deleting this account. */
    internal suspend fun verifyAccountDeletionCode(baseUrl: String, bearer: String, code: String): AccountReauthenticationGrantDto = io {
        val body = buildJsonObject { put("code", code) }.toString()
        val text = execute(authorized(bearer).url(url(baseUrl, "$ACCOUNT_DELETION/verify")).post(body.toRequestBody(JSON)).build())
        json.decodeFromString(AccountReauthenticationGrantDto.serializer(), text)
    }

    /**
     * Deletes the account under [grant]. The grant alone authorizes it, so a commit whose answer
     * was lost can be sent again and finds the deletion already done.
     */
    suspend fun commitAccountDeletion(baseUrl: String, grant: String) {
        val body = buildJsonObject { put("grant", grant) }.toString()
        io { execute(Request.Builder().url(url(baseUrl, "$ACCOUNT_DELETION/commit")).post(body.toRequestBody(JSON)).build()) }
    }

    private fun authorized(bearer: String) = Request.Builder().header("Authorization", "Bearer $bearer")

    /** The body is read before the status check so a refusal carries its error envelope. */
    private fun execute(request: Request): String = call(request).execute().use { response ->
        val body = response.body?.string().orEmpty()
        if (!response.isSuccessful) throw accountError(response.code, body)
        body
    }

    /** okhttp's execute blocks, so every request leaves the caller's dispatcher. */
    private suspend fun <T> io(block: suspend () -> T): T = withContext(Dispatchers.IO) { block() }

    private companion object {
        const val MODEL_PREFERENCES = "/v2/account-data/model-preferences"
        const val PUSH_REGISTRATION = "/v2/push/registration"
        const val ACCOUNT_DELETION = "/v2/account/deletion"
        val JSON = "application/json; charset=utf-8".toMediaType()
    }
}

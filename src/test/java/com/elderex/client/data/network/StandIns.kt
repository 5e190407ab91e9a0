package com.elderex.client.data.network

import android.content.Context
import com.elderex.client.data.auth.AccountSession
import com.elderex.client.data.auth.AccountSessionManager
import com.elderex.client.data.auth.AccountSessionStore
import com.elderex.client.data.auth.EncryptedCredentialStore
import com.elderex.client.data.auth.GatewayConfig
import com.elderex.client.data.progress.SessionRuntimeStore
import com.elderex.client.data.repository.ChatFileRepository
import com.elderex.client.data.repository.ChatMediaRepository
import com.elderex.client.data.repository.ChatRepository
import com.elderex.client.data.repository.ProfileManager
import com.elderex.client.data.repository.SessionRepository
import com.elderex.client.data.sync.AccountModelPreferences
import com.elderex.client.di.AppModule
import com.elderex.client.stubs.AccountStandIn
import com.elderex.client.stubs.GatewayStandIn
import java.io.Closeable
import java.util.concurrent.CopyOnWriteArrayList
import kotlinx.coroutines.cancelAndJoin
import kotlinx.coroutines.job
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

/**
 * Both stand-ins on free ports of 127.0.0.1, the gateway and account addresses stored as the app's
 * settings, an account signed in with the code the account stand-in logged, and the app's clients
 * built by [AppModule]'s own provider methods.
 */
class StandIns(private val context: Context, profileNames: List<String> = listOf("default")) : Closeable {
    val log = CopyOnWriteArrayList<String>()
    val gateway = GatewayStandIn(profileNames, log = { log += it }).apply { start() }
    val account = AccountStandIn(gateway.url, log = { log += it }).apply { start() }
    val credentials = EncryptedCredentialStore(context).apply { save(GatewayConfig(gateway.url, "")) }
    val json = AppModule.provideJson()
    val okHttp = AppModule.provideOkHttpClient()
    val accountOkHttp = AppModule.provideAccountHttpClient()
    val accountApi = AppModule.provideAccountApi(accountOkHttp, json)
    val scope = AppModule.provideAppScope()
    private val modelCache = AppModule.provideModelPreferenceCache(context)

    /** The account's base URL as the session stores it; every device route goes under it. */
    val accountUrl: String = account.url

    /**
     * signIn runs before the manager is built, so the manager finds the session and tokens already
     * in the credential prefs.
     */
    val sessions: AccountSessionManager by lazy {
        signIn("ada@example.org")
        AppModule.provideAccountSessionManager(
            context, AccountSessionStore(credentials), accountApi, { error("push is not used here") },
            modelCache,
        )
    }
    val rest: HermesRestApi by lazy {
        AppModule.provideHermesRestApi(okHttp, accountOkHttp, json, sessions, AppModule.provideRoutedRestRecoverySignal())
    }
    /**
     * The Lazy is kept as its own field so close can check isInitialized without creating a client
     * just to disconnect it.
     */
    private val gatewayLazy = lazy { AppModule.provideHermesGatewayClient(okHttp, accountOkHttp, json, scope, sessions) }
    val gatewayClient: HermesGatewayClient by gatewayLazy
    val chat: ChatRepository by lazy { AppModule.provideChatRepository(gatewayClient) }
    val files: ChatFileRepository by lazy { ChatFileRepository(context, rest, sessions) }
    val profiles: ProfileManager by lazy { ProfileManager(AppModule.provideProfileRepository(rest), sessions) }
    val sessionRepository: SessionRepository by lazy {
        AppModule.provideSessionRepository(
            rest, gatewayClient, scope, sessions, AppModule.provideConversationDeviceStore(credentials),
            AppModule.provideTranscriptStore(context), files,
        )
    }
    val runtimes: SessionRuntimeStore by lazy {
        AppModule.provideSessionRuntimeStore(
            chat, scope, profiles, AppModule.provideSessionReadStore(context), AppModule.provideSessionPhaseStore(context),
            sessionRepository, ChatMediaRepository(context, rest), sessions,
        )
    }
    val modelPreferences: AccountModelPreferences by lazy {
        AppModule.provideAccountModelPreferences(sessions, accountApi, modelCache, scope)
    }

    /** Asks for a code, reads it from the account stand-in's log and exchanges it; the answer's `session` holds the tokens. */
    fun requestCode(email: String): String {
        post("/v2/auth/email/start", buildJsonObject { put("email", email) })
        // Takes the last log line mentioning this email's code and keeps the text after its final
        // colon and space.
        return log.last { "sign-in code for $email" in it }.substringAfterLast(": ")
    }

    fun post(path: String, body: JsonObject): Pair<Int, JsonObject> {
        val request = Request.Builder().url(accountUrl + path)
            .post(body.toString().toRequestBody("application/json".toMediaType())).build()
        // Uses a fresh OkHttpClient rather than the app's clients; a body that is not a JSON
        // object makes the parse throw.
        return OkHttpClient().newCall(request).execute().use { it.code to json.parseToJsonElement(it.body!!.string()).jsonObject }
    }

    /** Stores the signed-in session the way the app keeps it, routed to the account's first device. */
    private fun signIn(email: String) {
        // Verifying the logged code is what signs in; check throws with the answer when the status
        // is not 200.
        val (status, answer) = post("/v2/auth/email/verify", buildJsonObject { put("email", email); put("code", requestCode(email)) })
        check(status == 200) { "sign-in refused: $answer" }
        val tokens = answer["session"]!!.jsonObject
        // Only the access token is decoded here, to list devices; the raw tokens object is stored
        // whole further down.
        val accessToken = json.decodeFromJsonElement(AccountTokensDto.serializer(), tokens).accessToken
        val device = runBlocking { accountApi.devices(accountUrl, accessToken) }.items.first().deviceId
        val session = AccountSession(
            accountUrl, answer["account"]!!.jsonObject["id"]!!.jsonPrimitive.content,
            answer["installation"]!!.jsonObject["id"]!!.jsonPrimitive.content, "1", email, selectedDeviceId = device,
        )
        // commit writes synchronously, so the session manager built straight after this reads both
        // entries.
        credentials.prefs.edit()
            .putString("account_session", json.encodeToString(AccountSession.serializer(), session))
            .putString("account_tokens", tokens.toString())
            .commit()
    }

    override fun close() {
        if (gatewayLazy.isInitialized()) gatewayClient.disconnect()
        // What the scope runs (a notification's publish, say) ends before the test's application goes.
        runBlocking { scope.coroutineContext.job.cancelAndJoin() }
        account.stop()
        gateway.stop()
    }
}

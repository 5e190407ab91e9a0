package com.elderex.client.data.network

import android.content.Context
import com.elderex.client.data.auth.AccountSession
import com.elderex.client.data.auth.AccountSessionManager
import com.elderex.client.data.auth.AccountSessionStore
import com.elderex.client.data.auth.EncryptedCredentialStore
import com.elderex.client.data.auth.GatewayConfig
import com.elderex.client.di.AppModule
import com.elderex.client.stubs.AccountStandIn
import com.elderex.client.stubs.GatewayStandIn
import java.io.Closeable
import java.util.concurrent.CopyOnWriteArrayList
import kotlinx.coroutines.cancel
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
internal class StandIns(private val context: Context) : Closeable {
    val log = CopyOnWriteArrayList<String>()
    val gateway = GatewayStandIn(log = { log += it }).apply { start() }
    val account = AccountStandIn(gateway.url, log = { log += it }).apply { start() }
    val credentials = EncryptedCredentialStore(context).apply { save(GatewayConfig(gateway.url, "")) }
    val json = AppModule.provideJson()
    val okHttp = AppModule.provideOkHttpClient()
    val accountOkHttp = AppModule.provideAccountHttpClient()
    val accountApi = AppModule.provideAccountApi(accountOkHttp, json)
    val scope = AppModule.provideAppScope()

    /** The account's base URL as the session stores it; every device route goes under it. */
    val accountUrl: String = account.url

    val sessions: AccountSessionManager by lazy {
        signIn("ada@example.org")
        AppModule.provideAccountSessionManager(
            context, AccountSessionStore(credentials), accountApi, { error("push is not used here") },
            AppModule.provideModelPreferenceCache(context),
        )
    }
    val rest: HermesRestApi by lazy {
        AppModule.provideHermesRestApi(okHttp, accountOkHttp, json, sessions, AppModule.provideRoutedRestRecoverySignal())
    }
    val gatewayClient: HermesGatewayClient by lazy {
        AppModule.provideHermesGatewayClient(okHttp, accountOkHttp, json, scope, sessions)
    }

    /** Asks for a code, reads it from the account stand-in's log and exchanges it; the answer's `session` holds the tokens. */
    fun requestCode(email: String): String {
        post("/v2/auth/email/start", buildJsonObject { put("email", email) })
        return log.last { "sign-in code for $email" in it }.substringAfterLast(": ")
    }

    fun post(path: String, body: JsonObject): Pair<Int, JsonObject> {
        val request = Request.Builder().url(accountUrl + path)
            .post(body.toString().toRequestBody("application/json".toMediaType())).build()
        return OkHttpClient().newCall(request).execute().use { it.code to json.parseToJsonElement(it.body!!.string()).jsonObject }
    }

    /** Stores the signed-in session the way the app keeps it, routed to the account's first device. */
    private fun signIn(email: String) {
        val (status, answer) = post("/v2/auth/email/verify", buildJsonObject { put("email", email); put("code", requestCode(email)) })
        check(status == 200) { "sign-in refused: $answer" }
        val tokens = answer["session"]!!.jsonObject
        val accessToken = json.decodeFromJsonElement(AccountTokensDto.serializer(), tokens).accessToken
        val device = runBlocking { accountApi.devices(accountUrl, accessToken) }.items.first().deviceId
        val session = AccountSession(
            accountUrl, answer["account"]!!.jsonObject["id"]!!.jsonPrimitive.content,
            answer["installation"]!!.jsonObject["id"]!!.jsonPrimitive.content, "1", email, selectedDeviceId = device,
        )
        credentials.prefs.edit()
            .putString("account_session", json.encodeToString(AccountSession.serializer(), session))
            .putString("account_tokens", tokens.toString())
            .commit()
    }

    override fun close() {
        scope.cancel()
        account.stop()
        gateway.stop()
    }
}

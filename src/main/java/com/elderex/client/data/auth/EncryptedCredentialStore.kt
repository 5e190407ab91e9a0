package com.elderex.client.data.auth

import android.content.Context

/**
 * Private preferences file holding the gateway configuration and the device each conversation is
 * bound to; the account session store keeps its record here too.
 */
class EncryptedCredentialStore(context: Context) : CredentialStore, ConversationDeviceStore {
    internal val prefs = context.getSharedPreferences("credentials", Context.MODE_PRIVATE)

    override fun save(config: GatewayConfig) {
        prefs.edit().putString("base_url", config.baseUrl).putString("token", config.token).apply()
    }

    override fun load(): GatewayConfig? {
        val baseUrl = prefs.getString("base_url", null) ?: return null
        return GatewayConfig(baseUrl, prefs.getString("token", null).orEmpty())
    }

    override fun clear() {
        prefs.edit().remove("base_url").remove("token").apply()
    }

    override fun resolve(accountId: String, profile: String, sessionId: String): String? =
        prefs.getString(deviceKey(accountId, profile, sessionId), null)

    override fun bind(accountId: String, profile: String, sessionId: String, deviceId: String) {
        prefs.edit().putString(deviceKey(accountId, profile, sessionId), deviceId).apply()
    }

    override fun remove(accountId: String, profile: String, sessionId: String) {
        prefs.edit().remove(deviceKey(accountId, profile, sessionId)).apply()
    }

    // NUL cannot occur in ids, so two different triples never share a key.
    private fun deviceKey(accountId: String, profile: String, sessionId: String) =
        "device\u0000$accountId\u0000$profile\u0000$sessionId"
}

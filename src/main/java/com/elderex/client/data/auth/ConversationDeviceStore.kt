/*
 * Remembers which device a conversation is bound to, keyed by its account, profile and session id.
 */
package com.elderex.client.data.auth

interface ConversationDeviceStore {
    fun resolve(accountId: String, profile: String, sessionId: String): String?

    fun bind(accountId: String, profile: String, sessionId: String, deviceId: String)

    fun remove(accountId: String, profile: String, sessionId: String)
}

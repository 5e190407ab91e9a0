package com.elderex.client.data.repository

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flowOf

/**
 * Storage of unsent message records, grouped by conversation token.
 */
interface UnsentSnapshot {

    /**
     * Durably store a record for later delivery, then verify that it reads back
     * for its token.
     */
    suspend fun saveForDelivery(record: UnsentRecord) {
        save(record)
        // Membership uses equals, so a record that storage trimmed, dropped or failed to encode
        // fails this check and throws IllegalStateException.
        check(record in readAll(record.token)) { "message recovery record was not saved" }
    }

    suspend fun save(record: UnsentRecord)

    /**
     * Claim a pre-POST record for a REST-created conversation. The default
     * implementation claims nothing.
     */
    suspend fun claimCreation(record: UnsentRecord): Boolean = false

    /** Save the record for delivery, then drop its copy under [oldToken]. */
    suspend fun bindCreation(oldToken: String, record: UnsentRecord) {
        // The new copy is saved and verified before the old one is cleared, so a failed save
        // leaves the record under oldToken.
        saveForDelivery(record)
        clearMessage(oldToken, record.messageId)
    }

    /** Restore a failed pre-POST record. */
    suspend fun restoreCreation(record: UnsentRecord) = saveForDelivery(record)

    /** Remove the record of a message the server has acknowledged. */
    suspend fun clearAcknowledged(token: String, messageId: String) {
        clearMessage(token, messageId)
    }

    suspend fun read(token: String): UnsentRecord?

    suspend fun readAll(token: String): List<UnsentRecord>

    suspend fun clear(token: String)

    /** Remove the unknown-delivery notice for a message. */
    suspend fun removeUnknownNotice(token: String, messageId: String)

    suspend fun clearMessage(token: String, messageId: String)

    /** Live set of tokens that have unsent records. */
    val tokens: Flow<Set<String>>

    /** Live list of unsent records bound to a pending conversation. */
    val pendingConversations: Flow<List<UnsentRecord>>
        get() = flowOf(emptyList())
}

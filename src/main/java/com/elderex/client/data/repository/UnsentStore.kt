package com.elderex.client.data.repository

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.preferencesDataStore
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.json.Json
import kotlin.text.Charsets

const val MAX_PERSISTED_UNSENT = 50
const val MAX_UNSENT_CHARS = 8000
const val MAX_UNSENT_PAYLOAD_CHARS = 64000
const val UNSENT_RECORD_VERSION = 3

internal val Context.unsentDataStore: DataStore<Preferences> by preferencesDataStore(name = "session_unsent")

/**
 * Unsent records are stored as one JSON list, identified by
 * [UnsentRecord.token] and [UnsentRecord.messageId]. The helpers below are pure.
 */
private val unsentJson = Json { ignoreUnknownKeys = true }

/**
 * Decode stored records. Unreadable input yields an empty list; records with an
 * unknown version or a blank token or message id are dropped.
 */
fun decodeUnsent(raw: String?): List<UnsentRecord> {
    val records = runCatching {
        unsentJson.decodeFromString(
            ListSerializer(UnsentRecord.serializer()),
            raw ?: "[]",
        )
    }.getOrDefault(emptyList())
    return records.filter { record ->
        record.v in 1..UNSENT_RECORD_VERSION &&
            record.token.isNotBlank() &&
            record.messageId.isNotBlank()
    }
}

private const val DURABLE_SEND_BYTES = 12 * 1024 * 1024

/**
 * Encode at most [MAX_PERSISTED_UNSENT] records under a serialized character
 * budget for plain drafts and a separate byte budget for records carrying a
 * pending conversation. Records with a conversation are never truncated.
 */
fun encodeUnsent(records: List<UnsentRecord>): String {
    // The second sort is stable, so records with a conversation come first and each group stays
    // newest first; the 50-record cap therefore drops old drafts before any conversation record.
    val normalized = records
        .filter { record ->
            record.token.isNotBlank() &&
                record.messageId.isNotBlank() &&
                (record.text.isNotBlank() || record.attachments > 0)
        }
        .sortedByDescending(UnsentRecord::updatedAt)
        // Records carrying a pending conversation are kept ahead of plain drafts.
        .sortedByDescending { record -> record.conversation != null }
        .take(MAX_PERSISTED_UNSENT)
        .map { record ->
            if (record.conversation != null) return@map record
            record.copy(
                text = record.text.take(MAX_UNSENT_CHARS),
                composer = record.composer?.copy(text = record.composer.text.take(MAX_UNSENT_CHARS)),
            )
        }
    val accepted = mutableListOf<UnsentRecord>()
    var draftBudget = MAX_UNSENT_PAYLOAD_CHARS
    var durableBudget = DURABLE_SEND_BYTES
    for (record in normalized) {
        val encoded = runCatching {
            unsentJson.encodeToString(UnsentRecord.serializer(), record)
        }.getOrNull() ?: continue
        if (record.conversation != null) {
            // Conversation records are charged in UTF-8 bytes and skipped when too large, so
            // smaller ones after them can still fit.
            val bytes = encoded.toByteArray(Charsets.UTF_8).size + 2
            if (bytes > durableBudget) continue
            durableBudget -= bytes
        } else {
            val cost = encoded.length + 2 // per-record separator allowance
            // Drafts are charged in characters, and the first draft that does not fit ends the
            // loop, so only a newest-first run of drafts is kept. A 100-char encoding costs 102 of
            // 64000.
            if (cost > draftBudget) break
            draftBudget -= cost
        }
        accepted += record
    }
    // The stored list is newest first across both kinds, not in acceptance order.
    return runCatching {
        unsentJson.encodeToString(
            ListSerializer(UnsentRecord.serializer()),
            accepted.sortedByDescending(UnsentRecord::updatedAt),
        )
    }.getOrDefault("[]")
}

/**
 * Insert/replace the record with [record]'s token and message id, keeping the
 * existing entry's conversation when [record] has none.
 */
fun putUnsent(records: List<UnsentRecord>, record: UnsentRecord): List<UnsentRecord> {
    val existing = records.firstOrNull {
        it.token == record.token && it.messageId == record.messageId
    }
    // A save without a conversation must not unbind a record already tied to one.
    val merged = if (record.conversation == null && existing?.conversation != null) {
        record.copy(conversation = existing.conversation)
    } else record
    return records.filterNot { it.token == record.token && it.messageId == record.messageId } +
        merged
}

/** Drop every record for [token]. */
fun removeUnsent(records: List<UnsentRecord>, token: String): List<UnsentRecord> =
    records.filterNot { it.token == token }

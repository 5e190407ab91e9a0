/*
 * Keeps a device-local list of unsent message records as one JSON string under a single
 * Preferences DataStore key. The top-level helpers are pure: decode filters out unusable records,
 * put merges by token and message id, and encode sorts, truncates and budgets the list. Every
 * write in UnsentStore decodes the stored string, changes the list and re-encodes it inside one
 * dataStore.edit block, so each change is a single read-modify-write. The creation methods depend
 * on each other: claimCreation, bindCreation and restoreCreation act only on a record whose
 * conversation has localCreation set.
 */
package com.elderex.client.data.repository

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.emptyPreferences
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.datastore.preferences.preferencesDataStore
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.json.Json
import kotlin.text.Charsets

/**
 * Caps the number of records kept per encode, applied after conversation records are sorted ahead
 * of plain drafts.
 */
const val MAX_PERSISTED_UNSENT = 50
const val MAX_UNSENT_CHARS = 8000
/**
 * Shared serialized-character budget for all plain drafts together, each counted as its JSON
 * length plus 2.
 */
const val MAX_UNSENT_PAYLOAD_CHARS = 64000
/**
 * Highest record version decodeUnsent accepts; v=0 or v=4 is dropped.
 */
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
    // A null value is read as an empty array, and any parse failure discards the whole stored
    // list.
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

/**
 * Byte budget for records carrying a conversation, counted in UTF-8 bytes rather than characters.
 */
private const val DURABLE_SEND_BYTES = 12 * 1024 * 1024

/**
 * Encode at most [MAX_PERSISTED_UNSENT] records under a serialized character
 * budget for plain drafts and a separate byte budget for records carrying a
 * pending conversation. Records with a conversation are never truncated.
 */
fun encodeUnsent(records: List<UnsentRecord>): String {
    // Records with blank text and no attachments are dropped. Because both sorts are stable,
    // conversation records come first and each group stays newest first.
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
            // Only plain drafts are truncated, so a long draft saved here no longer equals its
            // input.
            record.copy(
                text = record.text.take(MAX_UNSENT_CHARS),
                composer = record.composer?.copy(text = record.composer.text.take(MAX_UNSENT_CHARS)),
            )
        }
    val accepted = mutableListOf<UnsentRecord>()
    var draftBudget = MAX_UNSENT_PAYLOAD_CHARS
    var durableBudget = DURABLE_SEND_BYTES
    for (record in normalized) {
        // A record that fails to serialize is skipped, and later records are still tried.
        val encoded = runCatching {
            unsentJson.encodeToString(UnsentRecord.serializer(), record)
        }.getOrNull() ?: continue
        // An oversized conversation record is skipped with continue, while an oversized draft
        // stops the loop. With conversation records sorted first, the break only ever cuts drafts.
        if (record.conversation != null) {
            val bytes = encoded.toByteArray(Charsets.UTF_8).size + 2
            if (bytes > durableBudget) continue
            durableBudget -= bytes
        } else {
            val cost = encoded.length + 2 // per-record separator allowance
            // Example: a 60000-char draft costs 60002 and leaves 3998. A following 5000-char draft
            // then ends the loop, even if a later draft would have fit.
            if (cost > draftBudget) break
            draftBudget -= cost
        }
        accepted += record
    }
    // The output is re-sorted newest first across both groups. An encode failure writes an empty
    // array.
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
    // Example: the stored entry has a conversation and the incoming one has null, so the stored
    // conversation is carried over.
    val existing = records.firstOrNull {
        it.token == record.token && it.messageId == record.messageId
    }
    val merged = if (record.conversation == null && existing?.conversation != null) {
        record.copy(conversation = existing.conversation)
    } else record
    // The merged record is always appended last, which saveForDelivery relies on through
    // next.last().
    return records.filterNot { it.token == record.token && it.messageId == record.messageId } +
        merged
}

/** Drop every record for [token]. */
fun removeUnsent(records: List<UnsentRecord>, token: String): List<UnsentRecord> =
    records.filterNot { it.token == token }

/** 本机"已保存但尚未收到服务器确认"的消息记录，持久化在 DataStore 的 `unsent` 键下。 */
class UnsentStore(private val dataStore: DataStore<Preferences>) : UnsentSnapshot {
    private val key = stringPreferencesKey("unsent")

    /**
     * A read error emits empty preferences, so the flow yields an empty list instead of failing.
     */
    private val records: Flow<List<UnsentRecord>> = dataStore.data
        .catch { emit(emptyPreferences()) }
        .map { prefs -> decodeUnsent(prefs[key]) }

    override val pendingConversations: Flow<List<UnsentRecord>> = records.map { list ->
        list.filter { it.conversation != null }
    }

    /** 未撤回且送达已确认的记录所属 token。 */
    override val tokens: Flow<Set<String>> = records.map { list ->
        list.filter { it.composer?.withdrawn != true && !it.deliveryUnconfirmed }
            .mapTo(LinkedHashSet()) { it.token }
    }

    constructor(context: Context) : this(context.unsentDataStore)

    /**
     * Returns the first match in stored order, which is the newest by updatedAt.
     */
    override suspend fun read(token: String): UnsentRecord? = runCatching {
        records.first().firstOrNull { it.token == token }
    }.getOrNull()

    override suspend fun readAll(token: String): List<UnsentRecord> = runCatching {
        records.first().filter { it.token == token }
    }.getOrDefault(emptyList())

    /**
     * Failures are swallowed and the result is not read back.
     */
    override suspend fun save(record: UnsentRecord) {
        runCatching {
            dataStore.edit { prefs ->
                prefs[key] = encodeUnsent(putUnsent(decodeUnsent(prefs[key]), record))
            }
        }
    }

    /** 写入前回读编码结果：本条及所有带会话的记录都必须能被还原，否则拒绝保存。 */
    override suspend fun saveForDelivery(record: UnsentRecord) {
        // A failing check throws inside edit, so nothing is written and the exception reaches the
        // caller.
        dataStore.edit { prefs ->
            val next = putUnsent(decodeUnsent(prefs[key]), record)
            val encoded = encodeUnsent(next)
            val saved = decodeUnsent(encoded)
            // Equality checks catch both truncation and budget drops. For example, a plain draft
            // over 8000 chars is truncated, no longer equals its input and is rejected.
            check(saved.contains(next.last()) && next.filter { it.conversation != null }.all { saved.contains(it) }) {
                "message exceeds recovery capacity"
            }
            prefs[key] = encoded
        }
    }

    /** 用确认后的记录替换 [oldToken] 下本机创建的同一条消息。 */
    override suspend fun bindCreation(oldToken: String, record: UnsentRecord) {
        dataStore.edit { prefs ->
            val previous = decodeUnsent(prefs[key])
            // The message must still exist under oldToken as a local creation, or the edit throws
            // and nothing changes.
            check(
                previous.any {
                    it.token == oldToken && it.messageId == record.messageId &&
                        it.conversation?.localCreation == true
                },
            ) { "local creation record is unavailable" }
            val withoutLocal = previous.filterNot { it.token == oldToken && it.messageId == record.messageId }
            val encoded = encodeUnsent(putUnsent(withoutLocal, record))
            // The adopted record must survive encoding unchanged.
            check(decodeUnsent(encoded).any { it == record }) {
                "confirmed conversation could not adopt the message"
            }
            prefs[key] = encoded
        }
    }

    /** 仅当记录仍原样存在且是本机创建时才认领，认领后标记为等待确认。 */
    override suspend fun claimCreation(record: UnsentRecord): Boolean {
        // Set inside the edit block and returned only after the edit completes.
        var claimed = false
        dataStore.edit { prefs ->
            val current = decodeUnsent(prefs[key])
            // Requires an exact equal copy in storage, so a stale or modified record is not
            // claimed.
            if (record.conversation?.localCreation == true && current.contains(record)) {
                val awaiting = record.copy(
                    code = "HR-SESS-018",
                    awaitingCreation = true,
                    updatedAt = maxOf(System.currentTimeMillis(), record.updatedAt + 1L),
                    deliveryUnconfirmed = true,
                )
                prefs[key] = encodeUnsent(putUnsent(current, awaiting))
                claimed = true
            }
        }
        return claimed
    }

    override suspend fun restoreCreation(record: UnsentRecord) {
        dataStore.edit { prefs ->
            val current = decodeUnsent(prefs[key])
            // If the stored record's conversation changed or is no longer a local creation, the
            // restore is silently skipped.
            val stillLocal = current.any {
                it.token == record.token && it.messageId == record.messageId &&
                    it.conversation == record.conversation && it.conversation?.localCreation == true
            }
            if (stillLocal) {
                prefs[key] = encodeUnsent(putUnsent(current, record))
            }
        }
    }

    /**
     * Failures are swallowed.
     */
    override suspend fun clear(token: String) {
        runCatching {
            dataStore.edit { prefs ->
                prefs[key] = encodeUnsent(removeUnsent(decodeUnsent(prefs[key]), token))
            }
        }
    }

    override suspend fun clearMessage(token: String, messageId: String) {
        runCatching {
            dataStore.edit { prefs ->
                prefs[key] = encodeUnsent(
                    decodeUnsent(prefs[key]).filterNot { it.token == token && it.messageId == messageId },
                )
            }
        }
    }

    /**
     * Unlike clearMessage, failures here propagate to the caller.
     */
    override suspend fun clearAcknowledged(token: String, messageId: String) {
        dataStore.edit { prefs ->
            prefs[key] = encodeUnsent(
                decodeUnsent(prefs[key]).filterNot { it.token == token && it.messageId == messageId },
            )
        }
    }

    override suspend fun removeUnknownNotice(token: String, messageId: String) {
        dataStore.edit { prefs ->
            prefs[key] = encodeUnsent(
                decodeUnsent(prefs[key]).filterNot {
                    // Only a record still marked deliveryUnconfirmed is removed. A confirmed
                    // record with the same id stays.
                    it.token == token && it.messageId == messageId && it.deliveryUnconfirmed
                },
            )
        }
    }

    /**
     * Removes the key itself. Afterward, reads decode null as an empty list.
     */
    suspend fun clearAll() {
        runCatching {
            dataStore.edit { it.remove(key) }
        }
    }
}

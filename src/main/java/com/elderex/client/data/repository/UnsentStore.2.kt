package com.elderex.client.data.repository

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.emptyPreferences
import androidx.datastore.preferences.core.stringPreferencesKey
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map

/** 本机"已保存但尚未收到服务器确认"的消息记录，持久化在 DataStore 的 `unsent` 键下。 */
class UnsentStore(private val dataStore: DataStore<Preferences>) : UnsentSnapshot {
    private val key = stringPreferencesKey("unsent")

    /**
     * Read errors become empty preferences, so readers see an empty list rather than an exception.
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

    override suspend fun read(token: String): UnsentRecord? = runCatching {
        records.first().firstOrNull { it.token == token }
    }.getOrNull()

    override suspend fun readAll(token: String): List<UnsentRecord> = runCatching {
        records.first().filter { it.token == token }
    }.getOrDefault(emptyList())

    override suspend fun save(record: UnsentRecord) {
        // Storage errors are swallowed here, unlike in saveForDelivery.
        runCatching {
            dataStore.edit { prefs ->
                prefs[key] = encodeUnsent(putUnsent(decodeUnsent(prefs[key]), record))
            }
        }
    }

    /** 写入前回读编码结果：本条及所有带会话的记录都必须能被还原，否则拒绝保存。 */
    override suspend fun saveForDelivery(record: UnsentRecord) {
        dataStore.edit { prefs ->
            val next = putUnsent(decodeUnsent(prefs[key]), record)
            val encoded = encodeUnsent(next)
            val saved = decodeUnsent(encoded)
            // The encoder may drop records, so decode the result before writing. This record and
            // every record with a conversation must survive. Otherwise check throws, the edit
            // aborts and the stored value stays unchanged.
            check(saved.contains(record) && next.filter { it.conversation != null }.all { saved.contains(it) }) {
                "message exceeds recovery capacity"
            }
            prefs[key] = encoded
        }
    }

    /** 用确认后的记录替换 [oldToken] 下本机创建的同一条消息。 */
    override suspend fun bindCreation(oldToken: String, record: UnsentRecord) {
        dataStore.edit { prefs ->
            val previous = decodeUnsent(prefs[key])
            check(
                previous.any {
                    it.token == oldToken && it.messageId == record.messageId &&
                        it.conversation?.localCreation == true
                },
            ) { "local creation record is unavailable" }
            // Drop the local copy under oldToken so it doesn't remain beside the confirmed record.
            val withoutLocal = previous.filterNot { it.token == oldToken && it.messageId == record.messageId }
            val encoded = encodeUnsent(putUnsent(withoutLocal, record))
            // A failure here throws inside edit, so the local record under oldToken is kept.
            check(decodeUnsent(encoded).any { it == record }) {
                "confirmed conversation could not adopt the message"
            }
            prefs[key] = encoded
        }
    }

    /** 仅当记录仍原样存在且是本机创建时才认领，认领后标记为等待确认。 */
    override suspend fun claimCreation(record: UnsentRecord): Boolean {
        var claimed = false
        dataStore.edit { prefs ->
            val current = decodeUnsent(prefs[key])
            // contains compares by equality, so a record that changed after the caller read it is
            // not claimed.
            if (record.conversation?.localCreation == true && current.contains(record)) {
                val awaiting = record.copy(
                    statusCode = "HR-SESS-018",
                    awaitingCreation = true,
                    updatedAt = maxOf(System.currentTimeMillis(), record.updatedAt + 1L),
                    deliveryUnconfirmed = true,
                )
                prefs[key] = encodeUnsent(putUnsent(current, awaiting))
                claimed = true
            }
        }
        // This is true only when the transform found the record and edit returned normally.
        return claimed
    }

    override suspend fun restoreCreation(record: UnsentRecord) {
        dataStore.edit { prefs ->
            val current = decodeUnsent(prefs[key])
            // Restore only while the stored copy is still this local creation, so a record that
            // has since been bound is not overwritten.
            val stillLocal = current.any {
                it.token == record.token && it.messageId == record.messageId &&
                    it.conversation == record.conversation && it.conversation?.localCreation == true
            }
            if (stillLocal) {
                prefs[key] = encodeUnsent(putUnsent(current, record))
            }
        }
    }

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

    override suspend fun clearAcknowledged(token: String, messageId: String) {
        // Same filter as clearMessage, but storage errors reach the caller here.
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
                    // Records whose delivery is no longer unconfirmed are kept.
                    it.token == token && it.messageId == messageId && it.deliveryUnconfirmed
                },
            )
        }
    }

    suspend fun clearAll() {
        runCatching {
            dataStore.edit { it.remove(key) }
        }
    }
}

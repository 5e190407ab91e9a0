package com.elderex.client.data.repository

import android.content.Context
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.datastore.preferences.preferencesDataStore
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.json.Json

/** Version tag written into every stored record. */
internal const val DRAFT_RECORD_VERSION = 2

/** Cap on the number of persisted drafts, kept by recency. */
internal const val MAX_PERSISTED_DRAFTS = 50

/** Per-draft text cap. */
internal const val MAX_DRAFT_CHARS = 8_000

/** Encoded-characters budget managed by [encodeDrafts]. */
internal const val MAX_DRAFT_PAYLOAD_CHARS = 64_000

/**
 * Delegate property that gives one DataStore per process for the file "session_drafts".
 */
private val Context.draftDataStore by preferencesDataStore(name = "session_drafts")

internal fun encodeDrafts(records: List<DraftRecord>): String {
    // Blank drafts are dropped first so they never use up one of the fifty slots; text is trimmed
    // to 8,000 characters only after the newest fifty are picked.
    val normalized = records
        .filter { it.token.isNotBlank() && it.text.isNotBlank() }
        // Re-tag every record with the current version.
        .map { if (it.v == DRAFT_RECORD_VERSION) it else it.copy(v = DRAFT_RECORD_VERSION) }
        .sortedByDescending { it.updatedAt }
        .take(MAX_PERSISTED_DRAFTS)
        .map { record ->
            if (record.text.length > MAX_DRAFT_CHARS) record.copy(text = record.text.take(MAX_DRAFT_CHARS)) else record
        }
    val bounded = mutableListOf<DraftRecord>()
    var budget = MAX_DRAFT_PAYLOAD_CHARS
    // Records arrive newest first, so when the budget runs out the oldest drafts are the ones
    // dropped; one oversized record stops the loop, and no later, smaller record is tried.
    for (record in normalized) {
        // A record that cannot be encoded is skipped and charges nothing against the budget.
        val recordChars = runCatching {
            draftJson.encodeToString(DraftRecord.serializer(), record).length
        }.getOrNull() ?: continue
        // Each record is charged its encoded length plus two characters of overhead.
        if (recordChars + 2 > budget) break
        budget -= recordChars + 2
        bounded += record
    }
    // Only the records that fit the budget are serialized; if encoding the list still fails, an
    // empty JSON list is stored rather than a broken payload.
    return runCatching {
        draftJson.encodeToString(draftListSerializer, bounded)
    }.getOrDefault("[]")
}

// One shared, lenient parser: unknown keys are ignored instead of failing the
// decode. decodeDrafts still drops records with unsupported versions.
private val draftJson = Json { ignoreUnknownKeys = true }
private val draftListSerializer = ListSerializer(DraftRecord.serializer())

/**
 * A null, unparsable or wrongly shaped payload yields an empty list rather than an exception.
 */
internal fun decodeDrafts(raw: String?): List<DraftRecord> {
    val parsed = runCatching {
        draftJson.decodeFromString(draftListSerializer, raw ?: "[]")
    }.getOrDefault(emptyList())
    // Version-gated: only versions 1 through the current one are kept, and
    // only records with a non-blank token and text.
    return parsed
        .filter { it.v in 1..DRAFT_RECORD_VERSION && it.token.isNotBlank() && it.text.isNotBlank() }
        // Normalize the in-memory tag to the current version.
        .map { if (it.v == DRAFT_RECORD_VERSION) it else it.copy(v = DRAFT_RECORD_VERSION) }
}

/** Pure core: upsert/clear one token within an ownership scope. Blank text
 * clears (removes that token's entry for the same owner); non-blank replaces
 * it with a fresh entry appended at the end. [owner] keeps drafts of
 * different owners on the same token apart. */
internal fun putDraft(
    records: List<DraftRecord>,
    token: String,
    text: String,
    now: Long,
    owner: String = "",
): List<DraftRecord> {
    // Matching needs both token and owner, so the same token under another owner is left
    // untouched.
    val upserted = records.filterNot { it.token == token && it.owner == owner }
    return if (text.isBlank()) upserted
    else upserted + DraftRecord(token = token, text = text, updatedAt = now, owner = owner)
}

/** Assigns legacy drafts without an owner (owner == "") to [owner]. */
internal fun claimLegacyDrafts(records: List<DraftRecord>, owner: String): List<DraftRecord> =
    records.map { if (it.owner.isEmpty()) it.copy(owner = owner) else it }

/** Drafts of the composer, kept in [draftDataStore] as one JSON list; [owner] scopes them. */
class DraftStore(private val context: Context, private val owner: String = "") : DraftSnapshot {
    private val key = stringPreferencesKey("drafts")

    override val tokens: Flow<Set<String>> = context.draftDataStore.data.map { prefs ->
        decodeDrafts(prefs[key]).filter { it.owner == owner }.mapTo(mutableSetOf()) { it.token }
    }

    override suspend fun read(token: String): String? =
        decodeDrafts(context.draftDataStore.data.first()[key]).lastOrNull { it.token == token && it.owner == owner }?.text

    override suspend fun save(token: String, text: String, now: Long) {
        context.draftDataStore.edit { it[key] = encodeDrafts(putDraft(decodeDrafts(it[key]), token, text, now, owner)) }
    }

    override suspend fun clear(token: String) = save(token, "", System.currentTimeMillis())

    override fun forOwner(owner: String): DraftSnapshot = DraftStore(context, owner)
}

/*
 * Validates a ModelPreferenceCache record, throwing IllegalStateException through check at the
 * first rule it breaks: size and length caps, a parseable revision, valid and unique rows, and
 * well-formed pending operations.
 */
@file:JvmName("ModelPreferenceCacheStoreKt")

package com.elderex.client.data.sync

import java.util.UUID
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonPrimitive

internal fun validateModelCache(record: ModelPreferenceCache) {
    // A null from modelSyncRevision marks an unparseable revision.
    check(record.revision.modelSyncRevision() != null && record.rows.size <= 500 && record.pending.size <= 1000 && record.completedOps.size <= 10_000)
    check(record.cursor.length <= 512 && record.lease.length <= 512 && record.generation.isNotBlank())
    check(record.rows.all { validModelPreference(it, record.revision) })
    // Three rows sharing two provider and model tuples give a distinct size of 2, which is not 3,
    // so the check fails.
    check(record.rows.map { modelTuple(it.provider, it.model) }.distinct().size == record.rows.size)
    record.pending.forEach { pending ->
        val operation = pending.operation
        // runCatching turns a bad UUID into a failed check.
        check(runCatching { UUID.fromString(operation.opId) }.isSuccess)
        check(operation.lease.isNotBlank() && operation.lease.length <= 512 && operation.baseRevision.modelSyncRevision() != null)
        check(operation.provider.isNotBlank() && operation.provider.length <= 256 && operation.model.isNotBlank() && operation.model.length <= 1024)
        // Provider and model must not contain control characters.
        check((operation.provider + operation.model).all { c -> c >= ' ' && c != '\u007F' })
        // Any field other than favorite or reasoningPreset fails.
        check(
            when (operation.field) {
                "favorite" -> {
                    val v = operation.value as? JsonPrimitive
                    // Only an unquoted JSON boolean passes, so the quoted string "true" is
                    // rejected by isString.
                    v != null && !v.isString && operation.value.toString() in setOf("true", "false")
                }
                "reasoningPreset" -> operation.value == JsonNull || ((operation.value as? JsonPrimitive)?.let { it.isString && it.content in MODEL_REASONING_PRESETS } == true)
                else -> false
            },
        )
    }
}

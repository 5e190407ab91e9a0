package com.elderex.client.data.sync

import com.elderex.client.data.network.ModelPreferenceDto
import com.elderex.client.data.network.ModelPreferenceOperationDto
import java.math.BigInteger
import java.security.MessageDigest
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonPrimitive

val MODEL_REASONING_PRESETS = setOf("none", "minimal", "low", "medium", "high", "xhigh", "max", "ultra")

fun modelSyncRevision(value: String): BigInteger? {
    // Accepts only plain decimal with no sign or leading zeros, up to 20 digits. The range check
    // below still rejects, for example, "18446744073709551616".
    if (!value.matches(Regex("0|[1-9][0-9]{0,19}"))) return null
    val parsed = value.toBigIntegerOrNull() ?: return null
    return parsed.takeIf { it <= MAX_REVISION }
}

fun modelTuple(provider: String, model: String): String {
    // JSON encoding escapes quotes and commas in the names, so two different pairs never produce
    // the same tuple string.
    return JsonArray(listOf(JsonPrimitive(provider), JsonPrimitive(model))).toString()
}

/**
 * 2^64 - 1, the largest unsigned 64-bit value.
 */
private val MAX_REVISION = BigInteger("18446744073709551615")

internal fun fieldKey(op: ModelPreferenceOperationDto) = modelTuple(op.provider, op.model) + ":" + op.field

fun legacyModelImport(favorites: Set<String>, presets: Map<String, String>): LegacyModelImport {
    var unresolved = 0
    val candidates = buildList {
        (favorites + presets.keys).sorted().forEach { encoded ->
            // Legacy keys hold the provider and the model separated by a NUL character.
            val parts = encoded.split('\u0000')
            if (parts.size != 2 || !parts[0].validIdentifier(256) || !parts[1].validIdentifier(1_024)) {
                unresolved += 1
                return@forEach
            }
            // An unrecognised preset is treated as if none were stored.
            val reasoning = presets[encoded]?.takeIf { it in MODEL_REASONING_PRESETS }
            if (encoded !in favorites && reasoning == null) {
                unresolved += 1
                return@forEach
            }
            add(LegacyModelPreference(parts[0], parts[1], encoded in favorites, reasoning))
        }
    }
    return LegacyModelImport(candidates, unresolved)
}

private fun String.validIdentifier(limit: Int) =
    isNotBlank() && length <= limit && all { character -> character.code >= 32 && character != '\u007F' }

fun validModelPreference(row: ModelPreferenceDto, upper: String = "18446744073709551615"): Boolean {
    val revision = modelSyncRevision(row.revision) ?: return false
    val rowReasoningPreset = row.reasoningPreset
    // Key must be exactly 64 lowercase hex characters.
    if (!row.key.matches(Regex("[a-f0-9]{64}")) ||
        !row.provider.validIdentifier(256) ||
        !row.model.validIdentifier(1_024) ||
        rowReasoningPreset != null && rowReasoningPreset !in MODEL_REASONING_PRESETS
    ) return false
    // An unparseable upper bound rejects every row.
    val maximum = modelSyncRevision(upper) ?: return false
    if (revision > maximum) return false
    val favorite = modelSyncRevision(row.favoriteRevision) ?: return false
    val reasoning = modelSyncRevision(row.reasoningRevision) ?: return false
    // A field's revision may never exceed the row's revision.
    return favorite <= revision && reasoning <= revision
}

private fun String.hash(): String {
    val digest = MessageDigest.getInstance("SHA-256").digest(toByteArray(Charsets.UTF_8)).joinToString("") { byte ->
        "%02x".format(byte)
    }
    return digest
}

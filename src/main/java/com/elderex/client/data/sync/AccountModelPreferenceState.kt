package com.elderex.client.data.sync

import com.elderex.client.data.error.AppError
import com.elderex.client.data.network.ModelPreferenceDto
import com.elderex.client.data.repository.favKey
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.boolean
import kotlinx.serialization.json.jsonPrimitive

data class AccountModelPreferenceState(
    val ownerKey: String = "",
    val accountLabel: String = "",
    val supported: Boolean = false,
    val enabled: Boolean = false,
    val cursorAvailable: Boolean = false,
    val rows: List<ModelPreferenceDto> = emptyList(),
    val pending: List<PendingModelPreference> = emptyList(),
    val error: AppError? = null,
) {
    /** Cloud rows replace the local ones once the server syncs, or a snapshot is cached. */
    val useCloud: Boolean get() = enabled && (supported || cursorAvailable)
    val ready: Boolean get() = cursorAvailable

    /** Server rows with the still-valid pending operations applied on top. */
    fun projected(): List<ModelPreferenceDto> {
        // If two server rows share a favKey, associateBy keeps the last one.
        val byModel = rows.associateBy { favKey(it.provider, it.model) }.toMutableMap()
        // Pending items that carry an errorCode are left out. The rest apply in list order, so a
        // later operation on the same field overwrites an earlier one.
        pending.filter { it.errorCode == null }.forEach { item ->
            val operation = item.operation
            val key = favKey(operation.provider, operation.model)
            // A pending operation for a model with no server row gets a placeholder with a zeroed
            // key and revisions "0".
            val current = byModel[key] ?: ModelPreferenceDto(
                key = "0".repeat(64),
                provider = operation.provider,
                model = operation.model,
                favorite = false,
                reasoningPreset = null,
                revision = "0",
                favoriteRevision = "0",
                reasoningRevision = "0",
            )
            // Any field other than "favorite" is applied as reasoningPreset.
            byModel[key] = if (operation.field == "favorite") {
                current.copy(favorite = operation.value.jsonPrimitive.boolean)
            } else {
                // JsonNull clears reasoningPreset; any other primitive sets it to that content.
                current.copy(reasoningPreset = operation.value.jsonPrimitive.content.takeUnless { operation.value is JsonNull })
            }
        }
        // Server rows keep their order, and models added by pending operations come after them.
        return byModel.values.toList()
    }

    fun blocked(provider: String, model: String, field: String): Boolean =
        !enabled || !ready || pending.any {
            it.operation.provider == provider && it.operation.model == model && it.operation.field == field
        }
}

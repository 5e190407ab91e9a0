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
    val useCloud: Boolean = false,
    val enabled: Boolean = false,
    val ready: Boolean = false,
    val rows: List<ModelPreferenceDto> = emptyList(),
    val pending: List<PendingModelPreference> = emptyList(),
    val error: AppError? = null,
) {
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
            // cursor and version "0".
            val current = byModel[key] ?: ModelPreferenceDto(
                cursor = "0".repeat(64),
                provider = operation.provider,
                model = operation.model,
                favorite = false,
                defaultAgent = null,
                version = "0",
                updatedAt = "0",
                updatedBy = "0",
            )
            // Any field other than "favorite" is applied as defaultAgent.
            byModel[key] = if (operation.field == "favorite") {
                current.copy(favorite = operation.value.jsonPrimitive.boolean)
            } else {
                // JsonNull clears defaultAgent; any other primitive sets it to that content.
                current.copy(defaultAgent = operation.value.jsonPrimitive.content.takeUnless { operation.value is JsonNull })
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

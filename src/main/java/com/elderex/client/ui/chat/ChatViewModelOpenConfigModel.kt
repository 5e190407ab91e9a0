package com.elderex.client.ui.chat

import kotlinx.serialization.json.JsonPrimitive

/** Refreshes the catalog and adopts the profile's configured default model while session [id] is still current. */
internal suspend fun ChatViewModel.openConfigModel(profile: String, id: String?) {
    catalogStore.refresh(false)
    try {
        val config = configRepo.get(profile)
        // A missing, non-primitive or blank model counts as no default.
        val defaultModel = (config["model"] as? JsonPrimitive)?.content?.takeIf { it.isNotBlank() }
        // The session may have changed during the fetch; stale results are dropped.
        if (storedSessionId != id) return
        _defaultModel.value = defaultModel
        _defaultProvider.value = null
        // Only fills an empty selection when no bot origin is set.
        if (_botOrigin.value == null && _currentModel.value.isNullOrBlank()) {
            defaultModel?.let { _currentModel.value = it }
        }
        backfillProvidersFromCatalog()
    } catch (e: Throwable) { /* non-fatal */ }
}

package com.elderex.client.ui.chat

import kotlinx.serialization.json.JsonPrimitive

/**
 * Loads the config-default model for [profile], but only applies it when [id] is still the
 * active session. Also refreshes the model catalog.
 */
internal suspend fun openSessionLoadModel(model: ChatViewModel, profile: String, id: String) {
    // Runs outside runCatching, so a refresh failure propagates to the caller and skips the config
    // load.
    model.catalogStore.refresh(false)
    // Failures while fetching or applying the config are ignored.
    runCatching {
        val cfg = model.configRepo.get(profile)
        // A non-primitive or blank "model" entry leaves the default null.
        val defaultModel = (cfg["model"] as? JsonPrimitive)?.content?.takeIf { it.isNotBlank() }
        // Apply only if [id] is still active.
        if (model.storedSessionId == id) {
            model._defaultModel.value = defaultModel
            // The provider is reset to null whenever the default model is applied.
            model._defaultProvider.value = null
            // Seed the current model with the config default when none is set and there is
            // no bot origin.
            if (model._botOrigin.value == null && model._currentModel.value.isNullOrBlank() && defaultModel != null) {
                model._currentModel.value = defaultModel
            }
            model.backfillProvidersFromCatalog()
        }
    }
}

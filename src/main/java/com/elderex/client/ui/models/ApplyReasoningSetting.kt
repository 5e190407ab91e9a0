package com.elderex.client.ui.models

import com.elderex.client.data.sync.AccountModelPreferences

/**
 * Resets the reasoning setting of [model] from [provider] back to the default.
 */
internal suspend fun applyReasoningSetting(sync: AccountModelPreferences, provider: String, model: String) {
    // The reasoning argument is always null here, so no value is ever chosen.
    sync.setReasoning(provider, model, null)
}

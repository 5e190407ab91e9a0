package com.elderex.client.ui.chat

import com.elderex.client.data.repository.favKey
import kotlinx.coroutines.flow.first

/**
 * Apply the stored reasoning preset for the given model, but ONLY
 * when it actually differs from what the session already has.
 * When the preset equals the current effort, skip the update
 * entirely. When no preset is stored, refresh the displayed
 * reasoning state instead.
 */
internal suspend fun ChatViewModel.applyReasoningPresetFor(provider: String, modelId: String) {
    // A failed preset read is treated the same as no stored preset.
    val preset = runCatching { reasoningPresets.getPresets().first() }
        .getOrNull()?.get(favKey(provider, modelId))
        ?: run {
            refreshReasoning()
            return
        }
    // Skips the server call when the preset already matches the current effort.
    if (preset == _reasoningEffort.value) return
    // The local effort changes only after the server accepts it; a failure leaves it unchanged.
    runCatching { chat.reasoningSet(sessionId, preset) }
        .onSuccess { _reasoningEffort.value = preset }
}

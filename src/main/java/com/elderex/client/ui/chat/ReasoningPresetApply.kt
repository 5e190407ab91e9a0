package com.elderex.client.ui.chat

import com.elderex.client.data.repository.favKey

import kotlinx.coroutines.flow.first

/**
 * Applies the remembered reasoning effort for the provider/model pair to the
 * target session, only while that session and the preference owner are still
 * current. Without a remembered effort, the current effort is refreshed instead.
 */
internal suspend fun ChatViewModel.applyReasoningPresetBody(
    provider: String,
    modelName: String,
    targetSession: String,
    preferenceOwner: String,
) {
    // A failed preset read counts as no remembered effort.
    val preset = runCatching { reasoningPresets.presets.first() }
        .getOrNull()
        ?.get(favKey(provider, modelName))
    // The read suspends, so the session or owner may have changed meanwhile; stale calls stop
    // here.
    if (sessionId != targetSession ||
        modelSync?.currentOwnerKey() != preferenceOwner
    ) return
    if (preset != null && preset != _reasoningEffort.value) {
        val applied = runCatching {
            chat.reasoningSet(targetSession, preset)
        }.isSuccess
        if (applied) {
            // Rechecked after the network call, which also suspends.
            if (sessionId == targetSession &&
                modelSync?.currentOwnerKey() == preferenceOwner
            ) {
                _reasoningEffort.value = preset
            }
        }
    } else if (preset == null) {
        refreshReasoning()
    }
}

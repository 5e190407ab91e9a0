/*
 * Fetches a session's metadata and copies its title, model and provider into the view model, but
 * only if the fetch succeeded and the runtime key still matches.
 */
package com.elderex.client.ui.chat

import com.elderex.client.data.progress.SessionRuntimeKey
import com.elderex.client.ui.localization.localized

internal class ChatViewModelStartManualRefreshMeta(
    private val model: ChatViewModel,
    private val key: SessionRuntimeKey,
    private val id: String,
    private val profile: String,
) {
    suspend operator fun invoke() {
        val meta = runCatching { model.sessions.sessionMeta(id, profile, model.currentDeviceId) }.getOrNull()
        if (model.runtimeKey == key && meta != null) {
            model._sessionTitle.value = displaySessionTitle(meta.title, localized(model.appLanguage, "会话", "Chat"))
            // Blank model or provider names are stored as null.
            model._currentModel.value = meta.model?.takeIf(String::isNotBlank)
            model._currentProvider.value = meta.provider?.takeIf(String::isNotBlank)
        }
    }
}

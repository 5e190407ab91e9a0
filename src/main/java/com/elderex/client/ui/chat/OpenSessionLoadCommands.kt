package com.elderex.client.ui.chat

/**
 * Loads the slash-command catalog. Best-effort: failures are ignored.
 */
internal suspend fun openSessionLoadCommands(model: ChatViewModel) {
    // On failure, the previously loaded commands stay in place.
    runCatching { model._commands.value = model.chat.commandsCatalog() }
}

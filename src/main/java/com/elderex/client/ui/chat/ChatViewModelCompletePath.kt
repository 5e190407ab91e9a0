package com.elderex.client.ui.chat

/**
 * Only `@` prefixes query path completion; any completion failure clears the tray (silent).
 */
internal suspend fun ChatViewModel.completePath(word: String) {
    // Words without the @ prefix never reach the server; the tray is just emptied.
    if (!word.startsWith("@")) { _pathItems.value = emptyList(); return }
    runCatching { chat.completePath(sessionId, word) }
        .onSuccess { _pathItems.value = it }
        .onFailure { _pathItems.value = emptyList() }
}

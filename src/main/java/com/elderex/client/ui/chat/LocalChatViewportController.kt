package com.elderex.client.ui.chat

import androidx.compose.runtime.compositionLocalOf

/** The list's viewport, so a search target waits for the markdown parses before it scrolls. */
internal val LocalChatViewportController = compositionLocalOf<ChatViewportController?> { null }

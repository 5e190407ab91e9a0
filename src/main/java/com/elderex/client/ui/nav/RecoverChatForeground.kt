package com.elderex.client.ui.nav

import com.elderex.client.ui.chat.ChatViewModel

/** Runs the chat recovery when the app returns to the foreground. */
internal suspend fun recoverChatForeground(model: ChatViewModel): Boolean = model.recoverForForeground()

/*
 * Delegates to the chat view model's recoverForForeground, returning its Boolean unchanged.
 */
package com.elderex.client.ui.nav

import com.elderex.client.ui.chat.ChatViewModel

private suspend fun ChatViewModel.recoverChatForForeground(): Boolean = recoverForForeground()

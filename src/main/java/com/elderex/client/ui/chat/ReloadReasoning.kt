/*
 * Calls refreshReasoning under another name and returns whatever it returns.
 */
package com.elderex.client.ui.chat

suspend fun ChatViewModel.reloadReasoning() = refreshReasoning()

/*
 * Submits the given text to the chat under the given handle.
 */
package com.elderex.client.ui.chat

internal class ChatViewModelSubmitPrompt(
    private val model: ChatViewModel,
    private val handle: String,
    private val submittedText: String,
) {
    suspend fun invokeSuspend() {
        model.chat.submit(handle, submittedText)
    }
}

/*
 * Runs the trimmed text as a slash command for the handle.
 */
package com.elderex.client.ui.chat

internal class ChatViewModelSubmitSlashCommand(
    private val model: ChatViewModel,
    private val handle: String,
    private val text: String,
) {
    suspend fun invokeSuspend() {
        val output = model.chat.slashExec(handle, text.trim())
        // Output is appended as a system message only when it is non-null and not blank.
        if (!output.isNullOrBlank()) model.appendSystem(output)
    }
}

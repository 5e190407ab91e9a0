/*
 * Loads the command catalog into _commands, and any failure leaves it unchanged.
 */
package com.elderex.client.ui.chat

private suspend fun ChatViewModel.loadCommands() {
    runCatching { _commands.value = chat.commandsCatalog() }
}

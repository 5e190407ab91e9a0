/*
 * Helpers that check whether chat input starts with a known slash command, and that replace blank
 * or placeholder session titles with a fallback.
 */
package com.elderex.client.ui.chat

fun isKnownSlashCommand(text: String, commands: List<Pair<String, String>>): Boolean {
    val command = text.trimStart().takeWhile { !it.isWhitespace() }
    // A first word that also contains a later slash, such as "/a/b", is rejected, so it cannot
    // match any command.
    if (!command.startsWith("/") || command.drop(1).contains('/')) return false
    return commands.any { (name, _) ->
        val canonical = if (name.startsWith("/")) name else "/$name"
        command == canonical
    }
}

fun displaySessionTitle(raw: String?, fallback: String = "新会话"): String {
    val title = raw?.trim().orEmpty()
    return title.takeIf { it.isNotEmpty() && !it.equals("Untitled", true) && !it.equals("New chat", true) } ?: fallback
}

package com.elderex.client.ui.chat

import com.elderex.client.ui.localization.AppLanguage
import com.elderex.client.ui.localization.localized
import com.elderex.client.ui.sessions.BotOrigin

/** Who the user's turns are from in a transcript: the bot platform's user when a bot opened the chat. */
internal fun userSpeakerLabel(origin: BotOrigin?, language: AppLanguage): String =
    origin?.source?.takeIf(String::isNotBlank)?.let { localized(language, "$it 用户", "$it user") }
        ?: localized(language, "我", "You")

/**
 * The names keep their order; a repeated one gets " (2)", " (3)", ... before its extension, so two
 * chats with the same title become two attachments rather than one replacing the other.
 */
internal fun uniqueAttachmentNames(names: List<String>): List<String> {
    val taken = HashSet<String>()
    return names.map { name ->
        var candidate = name
        var n = 2
        while (!taken.add(candidate)) {
            val dot = name.lastIndexOf('.').takeIf { it > 0 } ?: name.length
            candidate = name.substring(0, dot) + " ($n)" + name.substring(dot)
            n += 1
        }
        candidate
    }
}

package com.elderex.client.ui.chat

import com.elderex.client.domain.ChatMessage

/** Organizes every stored message for display. */
internal fun List<ChatMessage>.organizedForDisplay(): List<ChatMessage> =
    map { it.organizedForDisplay() }

/** Function form of [ChatMessage.organizedForDisplay], for `map(::organizedForDisplay)`. */
@JvmName("organizedMessageForDisplay")
fun organizedForDisplay(message: ChatMessage): ChatMessage = message.organizedForDisplay()

/**
 * Settles a finished turn for display. A streaming turn is left alone: its text is still growing
 * and the reveal loop owns it. Line endings become `\n` and trailing blank space goes, so a bubble
 * never ends on an empty line. Each image and file shows once (first occurrence wins, order kept),
 * and a file that points at the same reference as one of the turn's images is grouped with the
 * images rather than listed again among the files.
 */
fun ChatMessage.organizedForDisplay(): ChatMessage {
    if (isStreaming) return this
    val shownImages = images.distinctBy { it.id }
    val imageRefs = shownImages.flatMapTo(HashSet()) { listOfNotNull(it.remotePath, it.localPath) }
    val shownFiles = files.distinctBy { it.id }.filterNot { file ->
        listOfNotNull(file.remotePath, file.localPath).any { it in imageRefs }
    }
    return copy(
        text = text.replace("\r\n", "\n").trimEnd(),
        reasoning = reasoning.replace("\r\n", "\n").trim(),
        images = shownImages,
        files = shownFiles,
    )
}

/**
 * A snapshot of a turn still arriving, made safe to render: with no text yet it shows
 * [placeholder] instead of an empty bubble, and a code fence left open by the cut is closed, so
 * the rest of the reply is not drawn as code until the closing fence arrives.
 */
fun ChatMessage.stabilizedForStreaming(placeholder: String): ChatMessage {
    if (text.isBlank()) return copy(text = placeholder)
    val fences = text.lineSequence().count { it.trimStart().startsWith("```") }
    return if (fences % 2 == 0) this else copy(text = text.trimEnd() + "\n```")
}

/*
 * Collects the images and files assistant messages delivered, for display newest first. Messages
 * are scanned in order, and each eligible item becomes an artifact keyed by its first non-null
 * path. References the user uploaded are dropped, and repeated references keep only their latest
 * delivery. Clashing display names then get numbered suffixes.
 */
package com.elderex.client.ui.chat

import com.elderex.client.domain.ChatMessage
import com.elderex.client.domain.Role

fun conversationArtifacts(messages: List<ChatMessage>): List<ConversationArtifact> {
    // References the user sent; any assistant artifact pointing at one of these is excluded later.
    val userUploadedFiles = messages
        .filter { it.role == Role.USER }
        .flatMap { message ->
            message.images.mapNotNull { image -> image.remotePath ?: image.sourceUrl ?: image.localPath } +
                message.files.mapNotNull { file -> file.remotePath ?: file.localPath }
        }
        .toSet()
    val result = mutableListOf<ConversationArtifact>()
    messages.forEach { message ->
        if (
            message.role != Role.ASSISTANT ||
            message.isStreaming ||
            message.isError ||
            message.displayKind != null
        ) {
            // Skips non-assistant, still-streaming, failed or specially displayed messages.
            return@forEach
        }
        // A null delivered-id set admits every image; otherwise only listed ids pass, and images
        // without any path are dropped.
        message.images
            .filter { image ->
                message.deliveredImageIds == null ||
                    image.id in message.deliveredImageIds
            }
            .mapNotNull { image ->
                (image.remotePath ?: image.sourceUrl ?: image.localPath)?.let { reference ->
                    ConversationArtifact(
                        reference = reference,
                        messageId = message.id,
                        timestamp = message.timestamp,
                        displayName = reference.substringAfterLast('/'),
                        image = image,
                    )
                }
            }
            .forEach(result::add)
        // Files follow the same rules but keep their own name rather than the path's last segment.
        message.files
            .filter { file ->
                message.deliveredFileIds == null ||
                    file.id in message.deliveredFileIds
            }
            .mapNotNull { file ->
                (file.remotePath ?: file.localPath)?.let { reference ->
                    ConversationArtifact(
                        reference = reference,
                        messageId = message.id,
                        timestamp = message.timestamp,
                        displayName = file.name,
                        file = file,
                    )
                }
            }
            .forEach(result::add)
    }
    // Insertion-ordered map, so after the loop each reference sits at the position of its last
    // delivery.
    val unique = mutableMapOf<String, ConversationArtifact>()
    result.forEach { artifact ->
        if (artifact.reference !in userUploadedFiles) {
            // Re-inserting moves the latest delivery of a reference to the end.
            unique.remove(artifact.reference)
            unique[artifact.reference] = artifact
        }
    }
    val newestFirst = unique.values.toList().asReversed()
    // Every original name is reserved, so a generated name never equals a name another artifact
    // keeps unchanged.
    val reservedNames = newestFirst.map(ConversationArtifact::displayName).toSet()
    val usedNames = mutableSetOf<String>()
    // The newest artifact with a given name keeps it; older ones get a suffix.
    return newestFirst.map { artifact ->
        if (usedNames.add(artifact.displayName)) {
            artifact
        } else {
            // Splits before the last dot unless it is the first character: "report.pdf" gives
            // "report (2).pdf", ".env" gives ".env (2)".
            val separator = artifact.displayName.lastIndexOf('.')
                .takeIf { it > 0 } ?: artifact.displayName.length
            val base = artifact.displayName.take(separator)
            val extension = artifact.displayName.drop(separator)
            var index = 2
            var displayName = "$base ($index)$extension"
            // Counts up past taken names: if "report (2).pdf" is already an original name, the
            // result is "report (3).pdf".
            while (displayName in reservedNames || displayName in usedNames) {
                index += 1
                displayName = "$base ($index)$extension"
            }
            usedNames.add(displayName)
            artifact.copy(displayName = displayName)
        }
    }
}

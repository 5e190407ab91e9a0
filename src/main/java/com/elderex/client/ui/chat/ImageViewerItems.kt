package com.elderex.client.ui.chat

import com.elderex.client.domain.ChatImage
import com.elderex.client.domain.ChatMessage

/**
 * Derives the swipeable viewer items for one message of the organized transcript,
 * in the message's image order.
 *
 * Lookup: the message is matched by [ownerId]. If no turn has that id, the message
 * is the single turn holding an image with id [currentImageId]; when several turns
 * hold it, or none does, there are no items. Only images with a `localPath` are
 * viewable.
 */
fun transcriptViewerItems(
    messages: List<ChatMessage>,
    ownerId: String,
    currentImageId: String?,
): List<ImageViewerItem> {
    // Lookup runs over the organized turns, not the raw messages, so the ids here are those of the
    // transcript the viewer was opened from.
    val turns = organizedConversationTurns(messages)
    // Primary: by the owning turn's id. Fallback: by the opened image's id, only
    // when exactly one turn carries it.
    val message = turns.firstOrNull { it.id == ownerId }
        ?: currentImageId?.let { imageId ->
            turns.singleOrNull { turn -> turn.images.any { it.id == imageId } }
        }
    // An unmatched owner and image yields an empty list rather than a viewer with nothing
    // selected.
    val images = message?.images ?: return emptyList()
    return images.mapNotNull { image ->
        val path = image.localPath ?: return@mapNotNull null
        ImageViewerItem(id = image.id, source = ImageSource.Path(path), image = image)
    }
}

/*
 * Holds one image or file that an assistant message delivered, tagged with its message and display
 * name.
 */
package com.elderex.client.ui.chat

import com.elderex.client.domain.ChatFile
import com.elderex.client.domain.ChatImage

data class ConversationArtifact(
    val reference: String,
    val messageId: String,
    val timestamp: Long?,
    val displayName: String,
    val image: ChatImage? = null,
    val file: ChatFile? = null,
)

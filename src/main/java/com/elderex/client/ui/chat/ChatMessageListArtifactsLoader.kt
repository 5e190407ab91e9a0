/*
 * Rebuilds the artifact list from displayMessages while artifactsOpen is true; when it is false,
 * artifacts keeps its previous value.
 */
package com.elderex.client.ui.chat

import androidx.compose.runtime.MutableState
import com.elderex.client.domain.ChatMessage
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun chatMessageListArtifactsLoader(artifactsOpen: MutableState<Boolean>, displayMessages: List<ChatMessage>, artifacts: MutableState<List<ConversationArtifact>>) {
    if (artifactsOpen.value) {
        // Extraction runs on Dispatchers.Default, and the assignment below happens back in the
        // caller's context.
        val loaded = withContext(Dispatchers.Default) {
            conversationArtifacts(displayMessages)
        }
        artifacts.value = loaded
    }
}

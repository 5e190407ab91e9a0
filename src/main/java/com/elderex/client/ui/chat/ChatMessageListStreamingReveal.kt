/*
 * Waits until some message is streaming with non-empty text, seeds the shared state from it, then
 * polls every 64 ms while the scope is active. Each pass adopts a newly started stream, clamps and
 * advances revealedCount, and publishes a prefix of the source into renderedTail, with the heavier
 * transforms run on Dispatchers.Default. renderedSource is local and records the last source
 * rendered, so passes with no change skip the rebuild. Once streaming ends and all text is
 * revealed, the tail is finalized and cleared after a short recheck.
 */
package com.elderex.client.ui.chat

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.snapshotFlow
import com.elderex.client.domain.ChatMessage
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.first

/**
 * Paces the reveal of the streaming assistant reply into [renderedTail],
 * building each snapshot off the main thread, and settles the tail once the
 * stream has finished and the whole text is revealed.
 */
internal suspend fun chatMessageListStreamingReveal(
    scope: CoroutineScope,
    latestMessages: State<List<ChatMessage>>,
    activeStreamId: MutableState<String?>,
    revealedCount: MutableIntState,
    latestPlaceholder: State<String>,
    renderedTail: MutableState<ChatMessage?>,
    latestAssistantSource: State<ChatMessage?>,
) {
    val renderedSource: Ref.ObjectRef<ChatMessage?> = Ref.ObjectRef<ChatMessage?>()
    // Suspends until the list first holds a streaming message with text; the loop below never
    // starts before that.
    val entryMessages = snapshotFlow { latestMessages.value }
        .first { messages -> messages.any { it.isStreaming && it.text.isNotEmpty() } }
    val entrySource = latestAssistantTurnSource(entryMessages)
    if (entrySource?.isStreaming == true) {
        activeStreamId.value = entrySource.id
        // The entry stream starts fully revealed, so text that arrived before this point is not
        // revealed again.
        revealedCount.intValue = entrySource.text.length
        renderedSource.element = entrySource
        renderedTail.value = withContext(Dispatchers.Default) {
            stabilizedWithLatestPlaceholder(entrySource, latestPlaceholder)
        }
    }
    while (scope.isActive) {
        val currentSource = latestAssistantSource.value
        if (currentSource?.isStreaming == true && activeStreamId.value != currentSource.id) {
            activeStreamId.value = currentSource.id
            // A new stream that already has a serverId is shown at full length; otherwise the
            // reveal starts at 0 with an empty tail.
            revealedCount.intValue = if (currentSource.serverId != null) currentSource.text.length else 0
            renderedSource.element = null
            renderedTail.value = currentSource.copy(
                text = "",
                attachments = emptyList(),
                toolCalls = emptyList(),
                citations = emptyList(),
                reasoning = "",
            )
        }

        val source = currentSource
        if (source != null && source.id == activeStreamId.value) {
            val fullText = source.text
            val fullLen = fullText.length
            // Clamps the count if the text shrank, for example a count of 10 against 6 characters
            // becomes 6.
            if (fullLen < revealedCount.intValue) revealedCount.intValue = fullLen
            val target = nextRevealCount(revealedCount.intValue, fullLen)

            // Rebuilds only when the message changed by equals or the count moved forward.
            if (source != renderedSource.element || target != revealedCount.intValue) {
                renderedSource.element = source
                revealedCount.intValue = target
                val cut = surrogateSafeCut(fullText, revealedCount.intValue)
                val partial =
                    if (cut >= fullLen) source
                    else source.copy(text = fullText.take(cut))
                val candidate = withContext(Dispatchers.Default) {
                    candidateStabilized(partial, latestPlaceholder)
                }
                renderedTail.value = retainVisibleStreamingSnapshot(renderedTail.value, candidate)
            }

            if (!source.isStreaming && revealedCount.intValue >= fullLen) {
                renderedTail.value = withContext(Dispatchers.Default) {
                    organizedNewest(source)
                }
                delay(120)
                val latest = latestAssistantSource.value
                // Re-reads after the 120 ms wait, so a newer message or a resumed stream keeps the
                // tail in place.
                if (latest?.id == source.id) {
                    val finished = latestAssistantSource.value
                    if (finished != null && !finished.isStreaming) {
                        activeStreamId.value = null
                        renderedTail.value = null
                        renderedSource.element = null
                    }
                }
            }
        }

        delay(64)
    }
}

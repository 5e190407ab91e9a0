package com.elderex.client.ui.chat

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.snapshotFlow
import com.elderex.client.domain.ChatMessage
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.isActive
import kotlinx.coroutines.withContext

/**
 * Polls every 64 ms until the scope is cancelled, advancing the latest assistant turn in
 * renderedTail by one nextRevealCount step per poll.
 */
internal suspend fun CoroutineScope.chatMessageListRevealEffect(
    latestMessages: State<List<ChatMessage>>,
    activeStreamId: MutableState<String?>,
    revealedCount: MutableIntState,
    latestPlaceholder: State<String>,
    renderedTail: MutableState<ChatMessage?>,
    latestAssistantSource: State<ChatMessage?>,
) {
    // Last source object rendered. A new object at an unchanged count still forces a re-render.
    var observedSource: ChatMessage? = null

    // Wait for the first message list that holds an assistant turn.
    val entryMessages = snapshotFlow { latestMessages.value }
        .first { latestAssistantTurnSource(it) != null }
    val firstLatestAssistant = latestAssistantTurnSource(entryMessages)

    // A chat entered only after its newest assistant turn already
    // exists must not reveal that history. Complete it directly;
    // everything below only follows newly arriving text.
    if (firstLatestAssistant?.isStreaming == true) {
        activeStreamId.value = firstLatestAssistant.id
        // Setting the full length leaves the loop below nothing to pace for this turn.
        revealedCount.value = firstLatestAssistant.text.length
        observedSource = firstLatestAssistant

        val historicalTail = withContext(Dispatchers.Default) {
            chatMessageListPlaceholder(firstLatestAssistant, latestPlaceholder)
        }
        renderedTail.value = historicalTail
    }

    while (isActive) {
        val source = latestAssistantSource.value

        if (source?.isStreaming == true && activeStreamId.value != source.id) {
            // Switching streams resets the source-frame bookkeeping
            // together with activeStreamId. Otherwise a source object
            // from the previous stream could suppress this stream's
            // first paced reveal.
            activeStreamId.value = source.id

            // A server-backed message may already carry complete
            // text before its first local reveal poll, so it starts
            // fully revealed. New local streams without a server id
            // begin invisible and advance through the character slider.
            revealedCount.value = if (source.serverId != null) {
                source.text.length
            } else {
                0
            }

            observedSource = null
            // Keeps the turn's identity with empty content, so nothing shows before the first
            // paced step.
            renderedTail.value = source.copy(
                text = "",
                parts = emptyList(),
                attachments = emptyList(),
                toolCalls = emptyList(),
                reasoning = "",
            )
        }

        // Stays -1, and revealFinished stays false, when no source matches activeStreamId.
        var completeLength = -1
        var revealFinished = false

        if (source != null && source.id == activeStreamId.value) {
            completeLength = source.text.length
            // Text can shrink between polls, so the count is clamped to the current length before
            // stepping.
            if (completeLength < revealedCount.value) {
                revealedCount.value = completeLength
            }

            val nextCount = nextRevealCount(revealedCount.value, completeLength)
            val sourceFrameChanged = source != observedSource

            if (sourceFrameChanged || nextCount != revealedCount.value) {
                observedSource = source
                revealedCount.value = nextCount

                val safeCount = surrogateSafeCut(source.text, revealedCount.value)

                val visibleSource = if (safeCount >= completeLength) {
                    source
                } else {
                    source.copy(text = source.text.take(safeCount))
                }

                val candidate = withContext(Dispatchers.Default) {
                    chatMessageListCandidate(visibleSource, latestPlaceholder)
                }

                renderedTail.value = retainVisibleStreamingSnapshot(
                    currentTail = renderedTail.value,
                    candidate = candidate,
                )
            }

            // Finish only once the stream has ended and the whole
            // text has been revealed.
            revealFinished =
                !source.isStreaming &&
                    revealedCount.value >= completeLength
        }

        if (revealFinished) {
            val finalTail = withContext(Dispatchers.Default) {
                chatMessageListFinal(source)
            }
            renderedTail.value = finalTail

            // Holds the final tail briefly. A turn that restarted or was replaced meanwhile keeps
            // its stream state.
            delay(120)

            // Release the stream only if the same turn is still the
            // latest one and it has stopped streaming.
            if (latestAssistantSource.value?.id == source?.id) {
                val settledSource = latestAssistantSource.value
                if (settledSource != null && !settledSource.isStreaming) {
                    activeStreamId.value = null
                    renderedTail.value = null
                    observedSource = null
                }
            }
        }

        // This interval also sets the reveal pace, since each poll advances at most one step.
        delay(64)
    }
}

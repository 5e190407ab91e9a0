/*
 * Replaces each message's images with hydrated versions from the repository, one coroutine per
 * message, and returns the messages in their original order.
 */
package com.elderex.client.data.repository

import com.elderex.client.domain.ChatMessage
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.sync.withPermit

class HydrateMessagesBlock(
  private val messages: List<ChatMessage>,
  private val repository: ChatMediaRepository,
  private val profile: String?,
) {
  /**
   * As an extension on the caller's scope, the async children belong to that scope; awaitAll keeps
   * input order and fails if any child fails.
   */
  suspend fun CoroutineScope.hydrateAll(): List<ChatMessage> = messages.map {
    async { hydrateOne(it) }
  }.awaitAll()

  private suspend fun hydrateOne(message: ChatMessage): ChatMessage {
    if (message.images.isEmpty()) return message
    // Images are hydrated one after another; the shared semaphore caps concurrent downloads.
    val hydrated = message.images.map { image ->
      repository.downloads.withPermit { repository.hydrate(image, profile) }
    }
    return message.copy(images = hydrated)
  }
}

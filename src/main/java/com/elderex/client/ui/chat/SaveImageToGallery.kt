package com.elderex.client.ui.chat

import com.elderex.client.data.repository.SavedChatImage
import com.elderex.client.domain.ChatImage

/**
 * Save a chat image into the gallery. The result carries the failure so
 * the caller can surface it.
 */
internal suspend fun ChatViewModel.saveImageToGallery(
    image: ChatImage,
): Result<SavedChatImage> = runCatching {
    // Any exception thrown by the save, including cancellation, is caught into the Result.
    mediaRepository.saveToGallery(image, currentProfile)
}

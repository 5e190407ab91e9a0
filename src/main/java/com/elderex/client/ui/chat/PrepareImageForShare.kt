package com.elderex.client.ui.chat

import com.elderex.client.domain.ChatImage
import java.io.File

/**
 * Fetches the original of a chat image and returns its local file for
 * sharing. The result carries any failure instead of throwing.
 */
internal suspend fun ChatViewModel.prepareImageForShare(
    image: ChatImage,
): Result<File> = runCatching {
    // The original is fetched before the local file is looked up; a failure in either step ends up
    // in the Result.
    mediaRepository.requireLocalImage(mediaRepository.requiredOriginal(image, currentProfile))
}

/*
 * Copies a chat image to a destination URI for the current profile.
 */
package com.elderex.client.ui.chat

import android.net.Uri
import com.elderex.client.domain.ChatImage

internal class SaveImageToUriTask(
    private val onResult: (Result<Unit>) -> Unit,
    private val model: ChatViewModel,
    private val image: ChatImage,
    private val destination: Uri,
) {
    suspend fun run() {
        // Exceptions from the copy become a failure Result passed to onResult.
        onResult(runCatching { model.mediaRepository.copyToUri(image, model.currentProfile, destination) })
    }
}

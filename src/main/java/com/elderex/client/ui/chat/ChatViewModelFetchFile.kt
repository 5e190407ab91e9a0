package com.elderex.client.ui.chat

import com.elderex.client.domain.ChatFile
import java.io.File

/** Downloads [file] and hands the outcome to [onResult]. */
internal suspend fun ChatViewModel.fetchFile(
    file: ChatFile,
    onResult: (Result<File>) -> Unit,
) {
    // Download failures reach the callback as a failed Result instead of being thrown.
    onResult(runCatching { fileRepository.download(file) })
}

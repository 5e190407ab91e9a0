package com.elderex.client.ui.chat

import com.elderex.client.data.downloads.ArtifactDownloadTask
import com.elderex.client.domain.ChatFile

/** Chat-facing download tasks and the actions that control them. */
data class ChatFileDownloads(
    val tasks: List<ArtifactDownloadTask>,
    val download: (ChatFile) -> Unit,
    val pause: (String) -> Unit,
    val cancel: (String) -> Unit,
)

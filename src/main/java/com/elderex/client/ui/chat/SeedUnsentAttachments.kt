/*
 * Rebuilds pending attachments from the composer's saved count and metadata by copying them into
 * the record before restoring.
 */
package com.elderex.client.ui.chat

import com.elderex.client.data.repository.UnsentComposer
import com.elderex.client.data.repository.UnsentRecord

internal suspend fun ChatViewModel.seedUnsentAttachments(
    record: UnsentRecord,
    composer: UnsentComposer,
): List<PendingAttachment> = restoreUnsentAttachments(
    record.copy(
        attachments = composer.attachments,
        attachmentMeta = composer.attachmentMeta,
    )
)

/*
 * Rebuilds pending attachments from the record's own stored attachment fields.
 */
package com.elderex.client.ui.chat

import com.elderex.client.data.repository.UnsentRecord

internal suspend fun ChatViewModel.seedUnsentRestored(
    record: UnsentRecord,
): List<PendingAttachment> = restoreUnsentAttachments(record)

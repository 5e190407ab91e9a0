package com.elderex.client.share

/** Text and an optional attachment shared into the app, held until the new chat opens. */
data class PendingShare(
    val text: String?,
    val attachmentBase64: String? = null,
    val attachmentMime: String? = null,
    val attachmentName: String? = null,
    val stagedAttachmentPath: String? = null,
)

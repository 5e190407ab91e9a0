package com.elderex.client.data.repository

import kotlinx.serialization.Serializable

/**
 * Serialized state of an unsent composer: whether it was withdrawn, its text,
 * the attachment count and the metadata of each attachment.
 */
@Serializable
data class UnsentComposer(
    val withdrawn: Boolean = false,
    val text: String = "",
    val attachments: Int = 0,
    val attachmentMeta: List<UnsentAttachment> = emptyList(),
)

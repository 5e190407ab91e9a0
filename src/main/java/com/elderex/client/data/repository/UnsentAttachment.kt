package com.elderex.client.data.repository

import kotlinx.serialization.Serializable

/** Metadata for one staged attachment. */
@Serializable
data class UnsentAttachment(
    val id: String = "",
    val name: String = "attachment",
    val mimeType: String = "application/octet-stream",
    val path: String = "",
    val sizeBytes: Long = 0L,
)

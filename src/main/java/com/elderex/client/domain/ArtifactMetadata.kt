package com.elderex.client.domain

/** Size and download policy attached to an artifact. */
data class ArtifactMetadata(
    val sizeBytes: Long,
    val maxBytes: Long = ARTIFACT_DOWNLOAD_LIMIT_BYTES,
    val independentDownloads: Boolean = false
)

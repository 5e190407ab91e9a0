package com.elderex.client.domain

import kotlinx.serialization.Serializable

/**
 * Defaults: quick open at 100 MiB (104,857,600 bytes), one range at a time, 256 KiB (262,144
 * bytes) per range.
 */
@Serializable
data class ArtifactDownloadDescriptor(
    val artifactId: String,
    val sizeBytes: Long,
    val etag: String,
    val contentType: String,
    val maxBytes: Long,
    val quickOpenBytes: Long = 100L * 1024 * 1024,
    val maxConcurrentRanges: Int = 1,
    val maxRangeBytes: Int = 256 * 1024,
    /** A path that names this exact version, so a resumed range cannot land on newer content. */
    val immutableUrl: String? = null,
)

/*
 * Describes one artifact download as an immutable, serializable record of its source, status,
 * progress and error.
 */
package com.elderex.client.data.downloads

import kotlinx.serialization.Serializable
import kotlinx.serialization.Transient

@Serializable
data class ArtifactDownloadTask(
    val id: String,
    val owner: String,
    val deviceId: String?,
    val remotePath: String,
    val name: String,
    val mimeType: String?,
    val status: ArtifactDownloadStatus = ArtifactDownloadStatus.QUEUED,
    val sizeBytes: Long? = null,
    val downloaded: Long = 0L,
    @Transient val bytes: Long? = null,
    @Transient val waiting: Boolean = false,
    @Transient val resumable: Boolean = false,
    /** When a retryable failure may be tried again; null while nothing waits. */
    val retryAt: Long? = null,
    val etag: String? = null,
    val errorCode: String? = null
)

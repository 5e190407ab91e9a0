/*
 * Serializable snapshot of an update download split into byte segments, with status and error.
 */
package com.elderex.client.update

import kotlinx.serialization.Serializable

@Serializable
data class UpdateDownloadRecord(
    val version: UpdateVersion,
    val totalBytes: Long,
    val segments: List<UpdateDownloadSegment>,
    val etag: String? = null,
    val status: UpdateDownloadStatus = UpdateDownloadStatus.WAITING,
    val errorCode: String? = null,
) {
    /**
     * Recomputed per read; an empty segment list gives 0 bytes yet counts as complete.
     */
    val downloadedBytes: Long get() = segments.sumOf { it.downloaded }
    val complete: Boolean get() = segments.all { it.complete }
}

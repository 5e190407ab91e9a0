/*
 * Groups a download status with downloaded and total counts, an optional error code and a rate.
 */
package com.elderex.client.update

data class UpdateDownloadSnapshot(
    val status: UpdateDownloadStatus,
    val downloaded: Long,
    val total: Long,
    val errorCode: String?,
    val bytesPerSecond: Long? = null,
)

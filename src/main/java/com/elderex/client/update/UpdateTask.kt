package com.elderex.client.update

import java.io.File

/**
 * The background download task and its progress; [reason] is an optional
 * failure code.
 */
data class UpdateTask(
    val version: UpdateVersion,
    val phase: DownloadPhase,
    val percent: Int? = null,
    val downloadedBytes: Long = 0L,
    val totalBytes: Long = -1L,
    val reason: Int? = null,
    val verifiedFile: File? = null,
    val autoInstallAttempted: Boolean = false,
)

package com.elderex.client.update

import com.elderex.client.data.error.AppError

/**
 * Immutable snapshot of the update screen. At most one background task is held, and check failures
 * are kept apart from task failures so each can be shown or cleared separately.
 */
data class UpdateUiState(
    val checking: Boolean = false,
    val checkedOnce: Boolean = false,
    val lastCheckedAtMs: Long? = null,
    val rows: List<UpdateRow> = emptyList(),
    /** Newest available update row; null when none. */
    val latest: UpdateRow? = null,
    val history: List<UpdateRow> = emptyList(),
    /** Last update-check failure. */
    val checkError: AppError? = null,
    /** Last background task failure. */
    val taskError: AppError? = null,
    /** Single background task; null = idle. */
    val task: UpdateTask? = null,
    /** Version codes whose APK is already on disk. */
    val apkOnDisk: Set<Int> = emptySet(),
    /** Transient export-result note (pair = versionCode to the result). */
    val exportNotice: Pair<Int, ExportResult>? = null,
)

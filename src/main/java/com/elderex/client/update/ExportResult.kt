package com.elderex.client.update

import com.elderex.client.data.error.AppError

/** What copying a downloaded APK to the shared Download folder came to. */
sealed interface ExportResult {
    /** Saved under [fileName] in the shared Download folder. */
    data class Exported(val fileName: String) : ExportResult

    /** The APK of that version is not (or no longer) on disk. */
    data object NotDownloaded : ExportResult

    data class Failed(val error: AppError) : ExportResult
}

/*
 * Formats attachment sizes and download-limit messages, detects video attachments, and provides
 * composition locals for file metadata and downloads, both defaulting to null so readers must
 * handle absence.
 */
package com.elderex.client.ui.chat

import androidx.compose.runtime.staticCompositionLocalOf

import com.elderex.client.data.error.AppError
import com.elderex.client.data.error.AppErrorCode
import com.elderex.client.domain.ChatFile
import com.elderex.client.ui.localization.AppLanguage
import com.elderex.client.ui.localization.localized
import com.elderex.client.ui.localization.localizedMessage

import java.util.Locale
import kotlin.math.ceil

val LocalChatFileMetadata = staticCompositionLocalOf<ChatFileMetadataState?> { null }
val LocalChatFileDownloads = staticCompositionLocalOf<ChatFileDownloads?> { null }

// Decimal units, rounded up to one fractional digit.
fun artifactSizeLabel(bytes: Long): String = when {
    bytes < 1_000L -> "$bytes B"
    // Rounds up, with Locale.ROOT for a dot separator: 1,234 bytes gives 12.34, ceiled to 13, so
    // 1.3 KB; 999,999 bytes gives 1000.0 KB, not 1.0 MB.
    bytes < 1_000_000L -> String.format(Locale.ROOT, "%.1f KB", ceil(bytes / 1_000.0 * 10.0) / 10.0)
    bytes < 1_000_000_000L -> String.format(Locale.ROOT, "%.1f MB", ceil(bytes / 1_000_000.0 * 10.0) / 10.0)
    else -> String.format(Locale.ROOT, "%.1f GB", ceil(bytes / 1_000_000_000.0 * 10.0) / 10.0)
}

fun artifactLimitMessage(info: FileCardInfo, language: AppLanguage): String {
    val limit = artifactSizeLabel(info.maxBytes)
    // The localized limit line comes first, then the localized ARTIFACT_TOO_LARGE error text on
    // its own line.
    return language.localized("下载上限 $limit。", "Download limit: $limit.") +
        "\n" + AppError(AppErrorCode.ARTIFACT_TOO_LARGE, false).localizedMessage(language)
}

fun isVideoAttachment(file: ChatFile): Boolean {
    if (file.mimeType?.startsWith("video/", ignoreCase = true) == true) return true
    // Names without a dot yield an empty extension, which never matches.
    val extension = file.name.substringAfterLast('.', "").lowercase(Locale.ROOT)
    return extension in setOf("mp4", "m4v", "mov", "webm", "mkv", "3gp", "avi", "mpeg", "mpg")
}

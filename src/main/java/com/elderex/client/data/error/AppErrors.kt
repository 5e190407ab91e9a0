package com.elderex.client.data.error

import com.elderex.client.data.network.HermesApiException
import java.io.IOException
import kotlinx.serialization.SerializationException

/** The saved first turn of a new chat lost one of its attachment files. */
class FirstTurnAttachmentsMissing : Exception("first-turn attachments missing")

/** A new chat was requested but the gateway never confirmed it; it may exist or not. */
class FirstTurnCreationUnconfirmed(message: String = "new chat creation unconfirmed") : Exception(message)

private val BEARER = Regex("(?i)\\b(bearer)\\s+[A-Za-z0-9._~+/=-]+")
private val AUTHORIZATION = Regex("(?i)\\b(authorization)\\s*[:=]\\s*[^\\r\\n,;]+")
private val QUERY_SECRET = Regex("(?i)\\b([a-z_]*(?:token|password|passwd|secret|key))=[^&\\s#\"',;]+")
private val JSON_SECRET = Regex("(?i)(\"[a-z_]*(?:token|password|secret|key)\"\\s*:\\s*)\"[^\"]*\"")

/**
 * Removes what must never reach a log or a copied diagnostic: bearer tokens, Authorization
 * headers, and token/password/key values in URLs, forms and JSON.
 */
fun redactSecrets(text: String): String = text
    .replace(AUTHORIZATION) { "${it.groupValues[1]}: <redacted>" }
    .replace(BEARER) { "${it.groupValues[1]} <redacted>" }
    .replace(QUERY_SECRET) { "${it.groupValues[1]}=<redacted>" }
    .replace(JSON_SECRET) { "${it.groupValues[1]}\"<redacted>\"" }

/** The code a gateway error names, when this build knows it. */
private fun Throwable.namedCode(): AppErrorCode? =
    (this as? HermesApiException)?.errorCode?.let(AppErrorCode::fromValue)

private fun Throwable.chain(): Sequence<Throwable> = generateSequence(this) { it.cause }

/** True when the device ran out of space (ENOSPC) somewhere in the cause chain. */
private fun Throwable.isStorageFull(): Boolean = chain().any {
    it is IOException && it.message.orEmpty().let { m -> "ENOSPC" in m || m.contains("No space left", true) }
}

private fun Throwable.describe(): String = "${javaClass.simpleName}: ${message.orEmpty()}"

/**
 * A failed attachment download or read: the gateway's own code wins, then the HTTP status, then a
 * full disk; anything else is a retryable download failure.
 */
fun artifactDownloadError(error: Throwable, context: String = "artifact_download"): AppError {
    val status = (error as? HermesApiException)?.code
    val code = error.namedCode() ?: when {
        error.isStorageFull() || status == 507 -> AppErrorCode.ARTIFACT_STORAGE_FULL
        status == 413 -> AppErrorCode.ARTIFACT_TOO_LARGE
        status == 412 -> AppErrorCode.ARTIFACT_CHANGED
        status == 410 -> AppErrorCode.ARTIFACT_REFERENCE_EXPIRED
        status == 401 || status == 403 -> AppErrorCode.AUTHENTICATION_FAILED
        else -> AppErrorCode.ARTIFACT_DOWNLOAD_FAILED
    }
    val retryable = when (code) {
        AppErrorCode.ARTIFACT_TOO_LARGE, AppErrorCode.ARTIFACT_REFERENCE_EXPIRED,
        AppErrorCode.AUTHENTICATION_FAILED -> false
        AppErrorCode.ARTIFACT_DOWNLOAD_FAILED -> status == null || status >= 500 || status == 408
        else -> true
    }
    return AppError(code, retryable, error.describe(), context)
}

/**
 * Why a new chat could not be started. Lost attachments and an unconfirmed creation cannot be
 * fixed by a plain retry; a transport failure, or one after dropped connections, is a connection
 * problem.
 */
fun Throwable.newChatFailure(consecutiveDroppedConnections: Int): AppError {
    val detail = "${describe()} dropped=$consecutiveDroppedConnections"
    return when {
        this is FirstTurnAttachmentsMissing -> AppError(AppErrorCode.UNSENT_ATTACHMENTS_LOST, false, detail, "new_chat")
        this is FirstTurnCreationUnconfirmed -> AppError(AppErrorCode.MESSAGE_OUTCOME_UNKNOWN, false, detail, "new_chat")
        else -> AppError(
            namedCode() ?: if (this is IOException || consecutiveDroppedConnections > 0) {
                AppErrorCode.CONNECTION_FAILED
            } else {
                AppErrorCode.MESSAGE_SEND_FAILED
            },
            true,
            detail,
            "new_chat",
        )
    }
}

/** A video-cache action (clear, resize, precache) that failed. */
fun videoCacheError(cause: Throwable): AppError = AppError(
    if (cause.isStorageFull()) AppErrorCode.ARTIFACT_STORAGE_FULL else AppErrorCode.VIDEO_CACHE_FAILED,
    true,
    cause.describe(),
    "video_cache",
)

@JvmName("videoCacheErrorOf")
fun Throwable.videoCacheError(): AppError = videoCacheError(this)

/** The device is low on space, so the video cache is being reclaimed and not filled. */
fun videoCacheLowStorage(): AppError = AppError(AppErrorCode.ARTIFACT_STORAGE_FULL, false, stage = "video_cache_low_storage")

/**
 * Video playback or its preparation failed: a gateway code is kept, a transport failure anywhere in
 * the cause chain is a connection problem.
 */
fun videoPlaybackError(cause: Throwable): AppError {
    val code = cause.chain().firstNotNullOfOrNull { it.namedCode() } ?: when {
        cause.isStorageFull() -> AppErrorCode.ARTIFACT_STORAGE_FULL
        cause.chain().any { it is IOException } -> AppErrorCode.CONNECTION_FAILED
        else -> AppErrorCode.VIDEO_PLAYBACK_FAILED
    }
    return AppError(code, code != AppErrorCode.AUTHENTICATION_FAILED, cause.describe(), "video_playback")
}

@JvmName("videoPlaybackErrorOf")
fun Throwable.videoPlaybackError(): AppError = videoPlaybackError(this)

/**
 * Reading, saving or exporting video notes failed. A notes file that does not parse is not
 * retryable; storage failures are.
 */
fun videoFeedbackError(error: Throwable, export: Boolean): AppError {
    val code = when {
        error.isStorageFull() -> AppErrorCode.ARTIFACT_STORAGE_FULL
        export -> AppErrorCode.VIDEO_NOTES_EXPORT
        error is SerializationException || error is IllegalArgumentException -> AppErrorCode.VIDEO_NOTES_INVALID
        else -> AppErrorCode.VIDEO_NOTES_STORAGE
    }
    return AppError(code, code != AppErrorCode.VIDEO_NOTES_INVALID, error.describe(), if (export) "video_notes_export" else "video_notes")
}

fun Throwable.videoFeedbackError(): AppError = videoFeedbackError(this, false)

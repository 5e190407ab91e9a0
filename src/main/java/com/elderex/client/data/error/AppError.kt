package com.elderex.client.data.error

/**
 * A failure as the UI shows it: what went wrong ([code]), whether trying again can help
 * ([retryable]), a technical [detail] for diagnostics, and [stage], where in the app it happened.
 * The text the user reads comes from the code alone (ui.localization), never from [detail].
 */
data class AppError(
    val code: AppErrorCode,
    val retryable: Boolean,
    val detail: String? = null,
    val stage: String? = null,
) {
    /**
     * The same error from callers written against other names: [message] and [diagnostic] are the
     * detail, [recoverable] and [ready] say it may be retried, and context, operation, phase,
     * source, origin, diagnosticsId and cause all name where it happened.
     */
    constructor(
        code: AppErrorCode,
        retryable: Boolean? = null,
        detail: String? = null,
        context: String? = null,
        operation: String? = null,
        phase: String? = null,
        source: String? = null,
        origin: String? = null,
        diagnosticsId: String? = null,
        cause: String? = null,
        message: String? = null,
        diagnostic: String? = null,
        recoverable: Boolean? = null,
        ready: Boolean? = null,
    ) : this(
        code,
        retryable ?: recoverable ?: ready ?: false,
        detail ?: message ?: diagnostic,
        context ?: operation ?: phase ?: source ?: origin ?: diagnosticsId ?: cause,
    )

    /**
     * One line to copy into a support message: the code, the retry flag, where, and the detail with
     * tokens and passwords removed, so a user can paste it anywhere.
     */
    fun sanitizedDiagnostic(): String = buildString {
        append(code.value).append(" retryable=").append(retryable)
        stage?.let { append(" where=").append(it) }
        detail?.takeIf { it.isNotBlank() }?.let {
            append(" detail=").append(redactSecrets(it).replace(Regex("\\s+"), " ").take(MAX_DETAIL))
        }
    }

    private companion object {
        const val MAX_DETAIL = 500
    }
}

package com.elderex.client.ui.chat

import com.elderex.client.data.error.AppError

/**
 * The whole-history load the artifacts sheet waits on: still running, or why it failed. A
 * retryable error offers Retry in the sheet; the turns already shown stay listed meanwhile.
 */
data class OlderHistoryUiState(
    val loading: Boolean = false,
    val error: AppError? = null,
)

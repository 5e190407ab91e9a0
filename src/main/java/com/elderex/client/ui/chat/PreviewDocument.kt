/*
 * Preview HTML state, which is loading, ready with its markup, or failed with an AppError.
 */
package com.elderex.client.ui.chat

import com.elderex.client.data.error.AppError

sealed interface PreviewDocument {
    data object Loading : PreviewDocument
    data class Ready(val html: String) : PreviewDocument
    data class Failed(val error: AppError) : PreviewDocument
}

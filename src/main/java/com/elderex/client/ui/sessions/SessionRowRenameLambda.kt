package com.elderex.client.ui.sessions

import androidx.compose.runtime.MutableState
import com.elderex.client.data.error.AppError

/**
 * Rename-dialog confirm action: trims the edited title and passes it to `onRename`.
 */
internal class SessionRowRenameLambda(
    private val onRename: suspend (String) -> AppError?,
    private val titleDelegate: MutableState<String>,
) {
    /**
     * Reads the title when confirmed, not when built, so edits made while the dialog is open
     * count. Surrounding whitespace is dropped, e.g. "  Notes " becomes "Notes".
     */
    suspend operator fun invoke(): AppError? = onRename(titleDelegate.value.trim())
}

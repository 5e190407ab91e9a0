package com.elderex.client.ui.sessions

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import com.elderex.client.data.error.AppError
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/**
 * The progress and the error of one row action (rename, archive, delete) while its dialog is open.
 * The action runs in the dialog's [scope], so leaving the screen cancels it ([cancel]).
 */
class SessionActionFeedback(private val scope: CoroutineScope) {
    var pending by mutableStateOf(false)
        private set
    var error by mutableStateOf<AppError?>(null)
        private set
    private var job: Job? = null

    /** Runs [action] unless one is running; [onSuccess] when it answers no error (closes the dialog). */
    fun run(action: suspend () -> AppError?, onSuccess: () -> Unit) {
        if (pending) return
        error = null
        pending = true
        job = scope.launch {
            try {
                val failure = action()
                error = failure
                if (failure == null) onSuccess()
            } finally {
                pending = false
            }
        }
    }

    fun clearError() {
        error = null
    }

    fun cancel() {
        job?.cancel()
    }
}

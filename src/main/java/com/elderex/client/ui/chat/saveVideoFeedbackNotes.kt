/*
 * Saves exported notes into a document the user picked. It sets busy, copies the file on the IO
 * dispatcher, shows a localized toast on success and stores any other failure in exportError. On
 * every exit, including cancellation, the source file is deleted and busy is cleared.
 */
package com.elderex.client.ui.chat

import android.content.Context
import android.net.Uri
import android.widget.Toast

import androidx.compose.runtime.MutableState

import com.elderex.client.data.error.AppError
import com.elderex.client.data.error.videoFeedbackError
import com.elderex.client.ui.localization.AppLanguage
import com.elderex.client.ui.localization.localized

import java.io.File
import java.util.concurrent.CancellationException

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun saveVideoFeedbackNotes(androidContext: Context, language: AppLanguage, source: File?, busy: MutableState<Boolean>, uri: Uri, exportError: MutableState<AppError?>) {
    busy.value = true
    try {
        withContext(Dispatchers.IO) { copyNotesToDocument(source, androidContext, uri) }
        // This runs after withContext returns, so the toast is shown from the caller's context
        // rather than the IO dispatcher.
        Toast.makeText(androidContext, localized(language, "批注文件已保存", "Notes file saved"), Toast.LENGTH_SHORT).show()
    } catch (error: CancellationException) {
        // Rethrowing keeps cancellation from being reported as an export error, while finally
        // still cleans up.
        throw error
    } catch (error: Exception) {
        exportError.value = videoFeedbackError(error, true)
    } finally { source?.delete(); busy.value = false }
}

/*
 * Shows a long toast for every count the flow emits. The toast combines the localized
 * transcript-unavailable error message with the emitted count.
 */
package com.elderex.client.ui.chat

import android.content.Context
import android.widget.Toast
import com.elderex.client.data.error.AppError
import com.elderex.client.data.error.AppErrorCode
import com.elderex.client.ui.localization.AppLanguage
import com.elderex.client.ui.localization.localized
import com.elderex.client.ui.localization.localizedMessage
import kotlinx.coroutines.flow.FlowCollector

internal class SessionTranscriptCountCollector(
    private val context: Context,
    private val language: AppLanguage,
) : FlowCollector<Int> {
    /**
     * For example, a value of 3 appends " (3)" in English or "（3 个）" in Chinese. Repeated values
     * each produce their own toast.
     */
    override suspend fun emit(value: Int) {
        Toast.makeText(
            context,
            AppError(AppErrorCode.SESSION_TRANSCRIPT_UNAVAILABLE, true).localizedMessage(language) +
                localized(language, "（$value 个）", " ($value)"),
            Toast.LENGTH_LONG,
        ).show()
    }
}

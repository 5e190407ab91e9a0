package com.elderex.client.ui.cron

import com.elderex.client.data.error.AppError
import com.elderex.client.data.network.CronJobDto
import com.elderex.client.ui.localization.LocalizedText
import com.elderex.client.ui.localization.localizedText

/** The cron list of [profile]; [message] is the feedback of the last action. */
data class CronUiState(
    val profile: String = "",
    val loading: Boolean = false,
    val jobs: List<CronJobDto> = emptyList(),
    val error: AppError? = null,
    val message: LocalizedText? = null,
)

/** An action's failure: the sentence, then the error's own message when it has one. */
internal fun cronFailureText(zh: String, en: String, error: Throwable): LocalizedText {
    val detail = error.message?.takeIf { it.isNotBlank() }
    return localizedText(detail?.let { "$zh：$it" } ?: zh, detail?.let { "$en: $it" } ?: en)
}

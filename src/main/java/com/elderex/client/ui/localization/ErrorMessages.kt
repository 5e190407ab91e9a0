package com.elderex.client.ui.localization

import com.elderex.client.data.error.AppError

/** The user's message for [error]; the same text as [AppError.localizedMessage]. */
fun localizedMessage(error: AppError, language: AppLanguage): String = error.localizedMessage(language)

/** The message without its code, for a row that shows `code.compact` beside it. */
fun localizedSummary(error: AppError, language: AppLanguage): String = error.code.text(language)

package com.elderex.client.ui.chat

import com.elderex.client.ui.localization.AppLanguage
import com.elderex.client.ui.localization.localized
import java.time.Instant
import java.time.LocalDate
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.util.Locale

/**
 * When a turn was sent, the way a time separator shows it in the device's time zone: the time
 * alone today, day and time within this year, the full date before, so the text stays short for
 * recent turns and still unambiguous for old ones.
 */
fun formatTimeSeparator(timestamp: Long, language: AppLanguage): String {
    val zone = ZoneId.systemDefault()
    val time = Instant.ofEpochMilli(timestamp).atZone(zone)
    val today = LocalDate.now(zone)
    val pattern = when {
        time.toLocalDate() == today -> "HH:mm"
        time.year == today.year -> localized(language, "M月d日 HH:mm", "MMM d, HH:mm")
        else -> localized(language, "yyyy年M月d日 HH:mm", "MMM d, yyyy, HH:mm")
    }
    val locale = if (language == AppLanguage.ZH) Locale.CHINESE else Locale.ENGLISH
    return DateTimeFormatter.ofPattern(pattern, locale).format(time)
}

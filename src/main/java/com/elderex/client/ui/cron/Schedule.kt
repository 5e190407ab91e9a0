package com.elderex.client.ui.cron

import com.elderex.client.ui.localization.AppLanguage
import com.elderex.client.ui.localization.localized
import java.time.Instant
import java.time.ZoneId
import java.time.ZonedDateTime
import java.time.temporal.ChronoUnit

/**
 * What the schedule builder edits. Every form but [Advanced] maps to one 5-field cron expression
 * (`min hour day month weekday`), which is all the gateway stores.
 */
sealed class Schedule {
    data class Hourly(val minute: Int) : Schedule()
    data class Daily(val hour: Int, val minute: Int) : Schedule()
    data class Weekly(val days: Set<Weekday>, val hour: Int, val minute: Int) : Schedule()

    /** [dayOfMonth] stays within 1..28 so that every month has the day. */
    data class Monthly(val dayOfMonth: Int, val hour: Int, val minute: Int) : Schedule()
    data class Advanced(val expr: String) : Schedule()
}

/** Chip order of the builder; cron counts Sunday as 0, so [cron] is the field's number. */
enum class Weekday(val cron: Int) { MON(1), TUE(2), WED(3), THU(4), FRI(5), SAT(6), SUN(0) }

/** The cron expression of [schedule]; an advanced one is passed through as typed (trimmed). */
fun toCron(schedule: Schedule): String = when (schedule) {
    is Schedule.Hourly -> "${schedule.minute} * * * *"
    is Schedule.Daily -> "${schedule.minute} ${schedule.hour} * * *"
    is Schedule.Weekly -> "${schedule.minute} ${schedule.hour} * * " +
        Weekday.entries.filter { it in schedule.days }.joinToString(",") { it.cron.toString() }
    is Schedule.Monthly -> "${schedule.minute} ${schedule.hour} ${schedule.dayOfMonth} * *"
    is Schedule.Advanced -> schedule.expr.trim().replace(Regex("\\s+"), " ")
}

/**
 * The builder form of a stored expression: the forms [toCron] writes come back as themselves, any
 * other valid or invalid expression as [Schedule.Advanced], so an existing job never loses its
 * schedule by being opened.
 */
fun scheduleOf(expr: String?): Schedule {
    val text = expr?.trim().orEmpty()
    val f = text.split(Regex("\\s+"))
    if (f.size != 5 || !isValidCron(text)) return Schedule.Advanced(text)
    val minute = f[0].toIntOrNull()?.takeIf { it in 0..59 }
    val hour = f[1].toIntOrNull()?.takeIf { it in 0..23 }
    return when {
        minute == null -> Schedule.Advanced(text)
        f[1] == "*" && f[2] == "*" && f[3] == "*" && f[4] == "*" -> Schedule.Hourly(minute)
        hour == null || f[3] != "*" -> Schedule.Advanced(text)
        f[2] == "*" && f[4] == "*" -> Schedule.Daily(hour, minute)
        f[2] == "*" -> {
            val days = f[4].split(',').map { n -> Weekday.entries.firstOrNull { it.cron == n.toIntOrNull()?.rem(7) } }
            if (days.any { it == null }) Schedule.Advanced(text) else Schedule.Weekly(days.filterNotNull().toSet(), hour, minute)
        }
        f[4] == "*" && f[2].toIntOrNull() in 1..28 -> Schedule.Monthly(f[2].toInt(), hour, minute)
        else -> Schedule.Advanced(text)
    }
}

/** Whether [expr] is a 5-field cron expression of numbers, `*`, ranges, lists and steps. */
fun isValidCron(expr: String): Boolean = cronFields(expr) != null

// Ranges of the five fields; weekday 7 is Sunday again.
private val FIELD_RANGES = listOf(0..59, 0..23, 1..31, 1..12, 0..7)

/** Each field's allowed values, or null when [expr] is not valid; "restricted" tells `*` apart. */
private class CronFields(val values: List<Set<Int>>, val dayRestricted: Boolean, val weekdayRestricted: Boolean)

private fun cronFields(expr: String): CronFields? {
    val fields = expr.trim().split(Regex("\\s+"))
    if (fields.size != 5) return null
    val values = fields.mapIndexed { i, field -> fieldValues(field, FIELD_RANGES[i]) ?: return null }
    val weekdays = values[4].map { it % 7 }.toSet()
    return CronFields(values.take(4) + listOf(weekdays), !fields[2].startsWith("*"), !fields[4].startsWith("*"))
}

private fun fieldValues(field: String, range: IntRange): Set<Int>? {
    if (field.isEmpty()) return null
    val out = mutableSetOf<Int>()
    for (part in field.split(',')) {
        val stepParts = part.split('/')
        if (stepParts.size > 2) return null
        val step = if (stepParts.size == 2) stepParts[1].toIntOrNull()?.takeIf { it > 0 } ?: return null else 1
        val base = stepParts[0]
        val span = when {
            base == "*" -> range
            '-' in base -> {
                val (a, b) = base.split('-', limit = 2).map { it.toIntOrNull() ?: return null }
                if (a > b) return null
                a..b
            }
            else -> base.toIntOrNull()?.let { n -> if (stepParts.size == 2) n..range.last else n..n } ?: return null
        }
        if (span.first !in range || span.last !in range) return null
        out += span step step
    }
    return out
}

/**
 * The first run strictly after [nowMs] in the device's zone, or null when the expression is not
 * valid or never fires (a 31st of February), looked for over four years and a day.
 */
fun nextRun(schedule: Schedule, nowMs: Long): Long? {
    val fields = cronFields(toCron(schedule)) ?: return null
    val (minutes, hours, days, months, weekdays) = fields.values
    val start = Instant.ofEpochMilli(nowMs).atZone(ZoneId.systemDefault()).truncatedTo(ChronoUnit.MINUTES).plusMinutes(1)
    var day = start.truncatedTo(ChronoUnit.DAYS)
    repeat(4 * 366 + 1) {
        val domMatch = day.dayOfMonth in days
        val dowMatch = day.dayOfWeek.value % 7 in weekdays
        // Cron's rule: with both day fields restricted either one matching is enough.
        val dayMatch = when {
            fields.dayRestricted && fields.weekdayRestricted -> domMatch || dowMatch
            fields.dayRestricted -> domMatch
            fields.weekdayRestricted -> dowMatch
            else -> true
        }
        if (day.monthValue in months && dayMatch) {
            for (h in hours.sorted()) for (m in minutes.sorted()) {
                val at = day.withHour(h).withMinute(m)
                if (!at.isBefore(start)) return at.toInstant().toEpochMilli()
            }
        }
        day = day.plusDays(1).truncatedTo(ChronoUnit.DAYS)
    }
    return null
}

/** The builder's plain-language summary of [schedule]. */
fun describe(schedule: Schedule, language: AppLanguage): String {
    fun time(h: Int, m: Int) = "%02d:%02d".format(h, m)
    return when (schedule) {
        is Schedule.Hourly -> localized(language, "每小时第 ${schedule.minute} 分", "Every hour at :%02d".format(schedule.minute))
        is Schedule.Daily -> localized(language, "每天 ${time(schedule.hour, schedule.minute)}", "Every day at ${time(schedule.hour, schedule.minute)}")
        is Schedule.Weekly -> {
            val days = Weekday.entries.filter { it in schedule.days }
            localized(
                language,
                "每周" + days.joinToString("、") { short(it, language) } + " " + time(schedule.hour, schedule.minute),
                "Every " + days.joinToString(", ") { short(it, language) } + " at " + time(schedule.hour, schedule.minute),
            )
        }
        is Schedule.Monthly -> localized(
            language,
            "每月 ${schedule.dayOfMonth} 号 ${time(schedule.hour, schedule.minute)}",
            "Day ${schedule.dayOfMonth} of every month at ${time(schedule.hour, schedule.minute)}",
        )
        is Schedule.Advanced -> localized(language, "cron：", "Cron: ") + schedule.expr.trim()
    }
}

/** A run time as the builder shows it, e.g. "12月17日 周四 09:00" / "Thu, Dec 17 09:00". */
fun cronTimeText(time: ZonedDateTime, language: AppLanguage): String {
    val weekday = Weekday.entries.first { it.cron == time.dayOfWeek.value % 7 }
    val clock = "%02d:%02d".format(time.hour, time.minute)
    return localized(
        language,
        "${time.monthValue}月${time.dayOfMonth}日 ${short(weekday, language)} $clock",
        "${short(weekday, language)}, ${MONTHS[time.monthValue - 1]} ${time.dayOfMonth} $clock",
    )
}

private val MONTHS = listOf("Jan", "Feb", "Mar", "Apr", "May", "Jun", "Jul", "Aug", "Sep", "Oct", "Nov", "Dec")

/** The weekday's chip label. */
fun short(day: Weekday, language: AppLanguage): String = when (day) {
    Weekday.MON -> localized(language, "周一", "Mon")
    Weekday.TUE -> localized(language, "周二", "Tue")
    Weekday.WED -> localized(language, "周三", "Wed")
    Weekday.THU -> localized(language, "周四", "Thu")
    Weekday.FRI -> localized(language, "周五", "Fri")
    Weekday.SAT -> localized(language, "周六", "Sat")
    Weekday.SUN -> localized(language, "周日", "Sun")
}

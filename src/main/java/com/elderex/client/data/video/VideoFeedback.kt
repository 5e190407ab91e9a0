/*
 * Builds a SHA-256 key from three non-blank strings, formats and parses note timestamps, and
 * renders a feedback document as bilingual Markdown. The Markdown header lists the source details
 * and duration. Notes come from the validated document, sorted by time, each under a heading that
 * shows its point or range.
 */
package com.elderex.client.data.video

import java.security.MessageDigest
import java.util.Locale

internal const val VIDEO_NOTE_LIMIT = 500
internal const val VIDEO_NOTE_TEXT_LIMIT = 8_000

internal fun videoFeedbackKey(scope: String, reference: String, generation: String): String {
    require(scope.isNotBlank() && reference.isNotBlank() && generation.isNotBlank())
    // Length prefixes keep part boundaries unambiguous: ("ab","c") gives "2:ab1:c", while
    // ("a","bc") gives "1:a2:bc".
    val payload = listOf(scope, reference, generation).joinToString("") { "${it.length}:$it" }
    // Each digest byte becomes two lowercase hex digits, so the key is always 64 characters.
    return MessageDigest.getInstance("SHA-256").digest(payload.toByteArray(Charsets.UTF_8)).joinToString("") {
        "%02x".format(it)
    }
}

internal fun videoNoteTime(ms: Long): String {
    // Negative input clamps to zero and hours are not capped, so 3,723,004 ms becomes
    // "01:02:03.004".
    val total = ms.coerceAtLeast(0)
    return "%02d:%02d:%02d.%03d".format(
        Locale.ROOT,
        total / 3_600_000,
        total / 60_000 % 60,
        total / 1_000 % 60,
        total % 1_000,
    )
}

// Compact reference-only clock used in the generated Markdown: no milliseconds,
// and no leading hour field for times under one hour.
internal fun videoNoteReferenceTime(ms: Long): String {
    val clock = videoNoteTime(ms).substringBefore('.')
    // For example, 83,000 ms gives "01:23", while 3,600,000 ms keeps its hour as "01:00:00".
    return if (ms < 3_600_000) clock.removePrefix("00:") else clock
}

internal fun parseVideoNoteTime(text: String): Long? {
    // Hours are optional; seconds must be 00 to 59; a fraction takes one to three digits.
    val match = Regex("^(?:(\\d{1,5}):)?(\\d{1,3}):([0-5]\\d)(?:\\.(\\d{1,3}))?$").matchEntire(text.trim())
        ?: return null
    val hours = match.groupValues[1]
    val minutes = match.groupValues[2]
    val seconds = match.groupValues[3]
    val millis = match.groupValues[4]
    // Minutes are capped at 59 only when hours are given, so "125:00" parses as 125 minutes.
    if (hours.isNotEmpty() && minutes.toInt() > 59) return null
    // The fraction is right-padded, so ".5" means 500 ms and a missing fraction adds 0.
    return ((hours.toLongOrNull() ?: 0) * 3_600 + minutes.toLong() * 60 + seconds.toLong()) * 1_000 +
        millis.padEnd(3, '0').toLong()
}

internal fun videoFeedbackMarkdown(
    name: String,
    reference: String,
    conversation: String,
    durationMs: Long,
    document: VideoFeedbackDocument,
    generation: String? = null,
): String = buildString {
    // Line breaks would end the Markdown list item early.
    fun singleLine(value: String) = value.replace("\r", " ").replace("\n", " ")
    appendLine("# 视频修改反馈 / Video feedback").appendLine()
    appendLine("- 视频 / Video: ${singleLine(name)}")
    appendLine("- 来源 / Source: ${singleLine(reference)}")
    appendLine("- 会话 / Conversation: ${singleLine(conversation)}")
    if (generation != null) appendLine("- 版本 / Version: ${singleLine(generation)}")
    appendLine("- 时长 / Duration: ${videoNoteTime(durationMs)}").appendLine()
    appendLine("> **时间标记说明 / About time references**")
    appendLine("> 时间用于辅助定位，不保证逐帧精确。单点指向该时间附近的内容；片段表示大致范围，起止位置可能存在偏差。请结合批注文字，适当前后播放确认。")
    appendLine("> Times are approximate viewing references, not frame-accurate edit boundaries. A point refers to nearby content; a range indicates an approximate span. Read the feedback and review the surrounding footage.").appendLine()

    // Order by start, then end (a point sorts as if it ended at its start), then id.
    document.validated().notes
        .sortedWith(
            compareBy<VideoNote> { it.startMs }
                .thenBy { it.endMs ?: it.startMs }
                .thenBy { it.id },
        )
        .forEachIndexed { index, note ->
            val start = videoNoteReferenceTime(note.startMs)
            val end = note.endMs?.let(::videoNoteReferenceTime)
            append("## ${index + 1}. ").append(
                when (end) {
                    null -> "单点：约 $start 附近 / Point: around $start"
                    // An end that formats to the same second as the start is shown as a range near
                    // that time.
                    start -> "片段：约 $start 附近 / Range near $start"
                    else -> "片段：约 $start–$end / Approximate range: $start–$end"
                },
            ).appendLine().appendLine().appendLine(note.text).appendLine()
        }
}

/*
 * Builds a markdown transcript from chat messages: a heading, one quoted metadata line, then each
 * message that has text or files, under a speaker label, with its text and attachment names. The
 * attachment variant renders the full document first. If its UTF-8 byte size exceeds a limit, it
 * binary-searches for the fewest leading messages to drop and inserts a note about them after the
 * metadata line. File names combine a sanitized title with a timestamp. A separate estimator
 * approximates the rendered image height in dp, which is scaled by density and checked against a
 * pixel cap.
 */
package com.elderex.client.ui.chat

import com.elderex.client.domain.ChatMessage
import com.elderex.client.domain.Role
import com.elderex.client.ui.localization.AppLanguage
import com.elderex.client.ui.localization.localized
import com.elderex.client.ui.sessions.BotOrigin
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Pixel ceiling for the transcript image, compared against estimated dp multiplied by screen
 * density.
 */
internal const val TRANSCRIPT_IMAGE_MAX_HEIGHT_PX = 12_000

/** Target card width (dp) when the transcript is turned into an image. */
internal const val TRANSCRIPT_IMAGE_WIDTH_DP = 380

// Markdown transcript export.

private fun roleLabel(message: ChatMessage, language: AppLanguage, origin: BotOrigin?): String = when {
  message.isError -> localized(language, "", "Error")
  message.role == Role.SYSTEM -> localized(language, "", "System")
  message.role == Role.USER -> userSpeakerLabel(origin, language)
  else -> localized(language, "", "Assistant")
}

/**
 * Each attached file gets one line of a localized prefix plus its name; images are not listed.
 */
internal fun attachmentLines(message: ChatMessage, language: AppLanguage): List<String> =
  message.files.map { file -> localized(language, "", "Attachment: ") + file.name }

private fun exportStamp(atMillis: Long): String =
  SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).format(Date(atMillis))

internal fun transcriptMarkdown(
  title: String?,
  messages: List<ChatMessage>,
  language: AppLanguage,
  exportedAtMillis: Long,
  model: String? = null,
  origin: BotOrigin? = null,
): String {
  // Messages with blank text and no files are skipped; if none remain the result is empty, which
  // renderAttachment treats as nothing to annotate.
  val body = messages.filter { it.text.isNotBlank() || it.files.isNotEmpty() }
  if (body.isEmpty()) return ""
  val heading = title?.trim().orEmpty().ifBlank { localized(language, "", "Chat transcript") }
  val metaParts = buildList {
    add(localized(language, "", "Exported: ") + exportStamp(exportedAtMillis))
    model?.trim()?.takeIf { it.isNotBlank() }?.let { add(localized(language, "", "Model: ") + it) }
    add("Hermes GO")
  }
  val out = StringBuilder()
  out.append("# ").append(heading).append("\n\n")
  // All metadata sits on a single line starting with "> ", which renderAttachment searches for to
  // place its omission note.
  out.append("> ").append(metaParts.joinToString("")).append("\n")
  for (message in body) {
    out.append("").append(roleLabel(message, language, origin)).append("\n\n")
    val parts = buildList {
      val text = message.text.trim()
      if (text.isNotEmpty()) add(text)
      addAll(attachmentLines(message, language))
    }
    out.append(parts.joinToString("\n\n")).append("\n")
  }
  return out.toString()
}

// transcriptMarkdownForAttachment —— 按字节上限 [maxBytes] 产出尽量完整的 markdown 附件。
// 先构完整文档；超上限时**二分**找"舍弃最早 N 条后恰好 ≤ 上限"的最少舍弃数。
// 被舍的条数标在 `> ` 元数据行之后；仍放不下→空串。
private fun renderAttachment(
  title: String?,
  language: AppLanguage,
  exportedAtMillis: Long,
  model: String?,
  origin: BotOrigin?,
  allMessages: List<ChatMessage>,
  body: List<ChatMessage>,
  dropped: Int,
): String {
  val doc = transcriptMarkdown(title, body, language, exportedAtMillis, model, origin)
  // No note is added when nothing was dropped or the body rendered empty.
  if (doc.isEmpty() || dropped == 0) return doc
  val note = localized(language,
    "$dropped 轮，原对话共 ${allMessages.size}",
    "> Earliest $dropped turns omitted; the original has ${allMessages.size}\n")
  // 注记插在第一条 "> " 元数据行之后（即导出时间行之后）
  val metaEnd = doc.indexOf('\n', doc.indexOf("\n> ").let { if (it < 0) 0 else it + 1 })
  return if (metaEnd < 0) "$doc$note" else doc.substring(0, metaEnd + 1) + note + doc.substring(metaEnd + 1)
}

private fun fitsAttachmentBudget(
  messages: List<ChatMessage>,
  maxBytes: Int,
  title: String?,
  language: AppLanguage,
  exportedAtMillis: Long,
  model: String?,
  origin: BotOrigin?,
  dropped: Int,
): Boolean =
  renderAttachment(title, language, exportedAtMillis, model, origin, messages, messages.drop(dropped), dropped)
    .toByteArray().size <= maxBytes

internal fun transcriptMarkdownForAttachment(
  title: String?,
  messages: List<ChatMessage>,
  language: AppLanguage,
  exportedAtMillis: Long,
  maxBytes: Int,
  model: String? = null,
  origin: BotOrigin? = null,
): String {
  val full = renderAttachment(title, language, exportedAtMillis, model, origin, messages, messages, 0)
  if (full.isEmpty() || full.toByteArray().size <= maxBytes) return full
  // 二分：fits(k) 对 k 单调（舍得越多越小），求最小可行舍弃数
  var lo = 1
  var hi = messages.size
  while (lo < hi) {
    val mid = (lo + hi) / 2
    if (fitsAttachmentBudget(messages, maxBytes, title, language, exportedAtMillis, model, origin, mid)) {
      hi = mid
    } else {
      lo = mid + 1
    }
  }
  val doc = renderAttachment(title, language, exportedAtMillis, model, origin, messages, messages.drop(lo), lo)
  // The result is empty when every message had to go, or when the chosen count still overshoots
  // the limit.
  return if (doc.toByteArray().size <= maxBytes) doc else ""
}

// 规整标题供文件名使用，最多取 40 个字符
internal fun sanitizedTranscriptTitle(title: String?): String =
  title.orEmpty()
    .replace(Regex(""), " ")
    .replace(Regex(""), " ")
    .trim()
    .trimEnd(*charArrayOf())
    .take(40)
    .trim()

// 文件基名不含扩展名。
internal fun transcriptFileBaseName(title: String?, exportedAtMillis: Long): String {
  val stamp = SimpleDateFormat("", Locale.US).format(Date(exportedAtMillis))
  val safeTitle = sanitizedTranscriptTitle(title)
  // The title part is left out when sanitizing leaves nothing.
  return if (safeTitle.isEmpty()) "HermesGO-$stamp" else "HermesGO-$safeTitle-$stamp"
}

internal fun transcriptAttachmentName(title: String?, exportedAtMillis: Long): String =
  sanitizedTranscriptTitle(title).ifEmpty {
    transcriptFileBaseName(title, exportedAtMillis)
  }.let { "$it" }

// Rough estimate of the stacked card height (dp) mirroring bubble sizing,
// used to decide whether the transcript fits under MAX_HEIGHT_PX.
internal fun estimateTranscriptImageHeightDp(messages: List<ChatMessage>): Int {
  // Unlike the markdown export, messages with only images count here.
  val body = messages.filter {
    it.text.isNotBlank() || it.images.isNotEmpty() || it.files.isNotEmpty()
  }
  if (body.isEmpty()) return 0
  var dp = 56 + 72 + 22                // header card + padding/meta/brand chrome
  for (m in body) {
    val perLine = 26.0                 // approx body lines per bubble at TRANSCRIPT_IMAGE_WIDTH_DP
    val h = 44                         // bubble vertical padding
    // Example: 60 characters with one newline give ceil(60/26) = 3 lines plus 1, so 44 + 4·24 =
    // 140 dp. Empty text with one image still counts one line, giving 44 + 24 + 200 = 268 dp.
    val lines = kotlin.math.ceil(m.text.length / perLine).toInt().coerceAtLeast(1)
    val blanks = m.text.count { c -> c == '\n' }
    dp += h + (lines + blanks) * 24    // ~24dp per line
    dp += m.images.size * 200
    dp += m.files.size * 24
  }
  return dp
}

/**
 * At density 3, 4000 dp becomes 12000 px and fits, while 4001 dp does not.
 */
internal fun transcriptImageFitsBudget(messages: List<ChatMessage>, density: Float): Boolean =
  estimateTranscriptImageHeightDp(messages) * density <= TRANSCRIPT_IMAGE_MAX_HEIGHT_PX

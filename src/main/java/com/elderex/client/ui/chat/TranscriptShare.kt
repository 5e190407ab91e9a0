package com.elderex.client.ui.chat

import android.content.Context
import android.content.Intent
import android.widget.Toast
import com.elderex.client.domain.ChatMessage
import com.elderex.client.ui.localization.AppLanguage
import com.elderex.client.ui.localization.localized
import com.elderex.client.ui.sessions.BotOrigin
import java.io.File

/** Where exported transcripts are written: under the cache, which the FileProvider's cache path shares. */
internal fun transcriptExportDir(context: Context): File = File(context.cacheDir, "transcripts")

/**
 * The overflow menu's export: the conversation as a Markdown file, offered to other apps through
 * the FileProvider. A conversation with nothing to export says so instead of sharing an empty file.
 */
internal fun shareTranscript(
    context: Context,
    language: AppLanguage,
    title: String?,
    messages: List<ChatMessage>,
    model: String?,
    origin: BotOrigin?,
) {
    val now = System.currentTimeMillis()
    val markdown = transcriptMarkdown(title, messages, language, now, model, origin)
    if (markdown.isEmpty()) {
        Toast.makeText(context, localized(language, "没有可导出的内容", "Nothing to export yet"), Toast.LENGTH_SHORT).show()
        return
    }
    val name = transcriptFileBaseName(title, now) + ".md"
    val file = File(transcriptExportDir(context).apply { mkdirs() }, name)
    file.writeText(markdown)
    val send = Intent(Intent.ACTION_SEND)
        .setType("text/markdown")
        .putExtra(Intent.EXTRA_STREAM, attachmentFileUri(context, file, name))
        .putExtra(Intent.EXTRA_TITLE, name)
        .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
    context.startActivity(
        Intent.createChooser(send, localized(language, "导出对话", "Export transcript")).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK),
    )
}

/*
 * Keeps HTML preview documents per path, loading each one on scope through fetch, and also tracks
 * render failures and remembered card heights. Documents and failures live in snapshot maps, so
 * composables that read them recompose when an entry changes. readyChars stores the text length of
 * each Ready document in insertion order. After every successful load, keep evicts the oldest
 * entries until the total fits maxCachedChars.
 */
package com.elderex.client.ui.chat

import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.snapshots.SnapshotStateMap
import com.elderex.client.data.error.AppError
import com.elderex.client.data.error.AppErrorCode
import com.elderex.client.domain.ChatFile
import java.util.HashMap
import java.util.LinkedHashMap
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class InlinePreviewHost(
    private val scope: CoroutineScope,
    private val fetch: suspend (String) -> String,
    private val cwd: () -> String,
    val open: (ChatFile) -> Unit,
    val share: (ChatFile) -> Unit,
    val openFullscreen: (String) -> Unit,
    val openLink: (String) -> Unit,
    private val maxCachedChars: Long = 24L * 1024L * 1024L
) {
    private val documents: SnapshotStateMap<String, PreviewDocument> = mutableStateMapOf()
    private val renderFailures: SnapshotStateMap<String, AppError> = mutableStateMapOf()
    /**
     * Holds only paths whose document is Ready, and its insertion order drives which entries are
     * evicted first.
     */
    private val readyChars = LinkedHashMap<String, Int>()

    // Rendered heights per key, kept across card recomposition.
    private val heights = HashMap<String, Int>()

    fun workingDirectory(): String = cwd()
    fun document(path: String): PreviewDocument? = documents[path]

    fun request(path: String) {
        // Loading, Ready and Failed entries all block a new fetch here. Only retry reloads a path,
        // or eviction removes it so a later request fetches it again.
        if (documents[path] == null) load(path)
    }

    fun retry(path: String) {
        load(path)
    }

    fun renderFailure(path: String): AppError? = renderFailures[path]

    fun renderFailed(path: String, cause: String) {
        renderFailures[path] =
            AppError(AppErrorCode.PREVIEW_RENDER_FAILED, true, cause, "inline_preview_render")
    }

    fun retryRender(path: String) {
        renderFailures.remove(path)
    }

    fun height(key: String): Int? = heights[key]

    fun rememberHeight(key: String, height: Int) {
        heights[key] = height
    }

    private fun load(path: String) {
        // Removing the old size first re-appends a reloaded path at the newest end of the eviction
        // order and stops its length from being counted twice.
        readyChars.remove(path)
        documents[path] = PreviewDocument.Loading
        scope.launch {
            val next =
                try {
                    PreviewDocument.Ready(fetch(path))
                } catch (failure: CancellationException) {
                    documents.remove(path)
                    throw failure
                } catch (failure: Throwable) {
                    PreviewDocument.Failed(inlinePreviewLoadError(failure))
                }
            documents[path] = next
            (next as? PreviewDocument.Ready)?.let {
                keep(path, it.html.length)
            }
        }
    }

    // Evicts the oldest ready documents, never the one just stored, until the cache fits.
    private fun keep(path: String, chars: Int) {
        readyChars[path] = chars
        // Summing as Long keeps many large documents from overflowing Int.
        var total = readyChars.values.sumOf { it.toLong() }
        val iterator = readyChars.entries.iterator()
        while (total > maxCachedChars && iterator.hasNext()) {
            val eldest = iterator.next()
            // Example: with a limit of 10, A=6, B=3 and a new C=5, the total is 14, so A is
            // dropped, leaving 8. A single document over the limit survives because the loop skips
            // it and then runs out of entries.
            if (eldest.key == path) continue
            total -= eldest.value
            iterator.remove()
            documents.remove(eldest.key)
        }
    }
}

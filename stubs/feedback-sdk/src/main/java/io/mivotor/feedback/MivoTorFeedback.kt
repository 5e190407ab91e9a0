// Stand-in for the feedback SDK, which no registry serves: written from the app's calls only.
package io.mivotor.feedback

import android.content.Context
import android.util.Base64
import java.io.File
import java.io.IOException
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonArray
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put

/**
 * Entry point of the feedback channel. The stand-in has no server: each submitted report becomes
 * one JSON file under `files/feedback-outbox/`, named by its client draft id, so submitting the
 * same draft twice replaces it rather than sending it twice.
 */
object MivoTorFeedback {
    const val OUTBOX_DIRECTORY = "feedback-outbox"

    /** Writes [options] (text, fields and the attachments' bytes) and reports the outcome to [callback] before returning. */
    fun submit(context: Context, options: FeedbackOptions, callback: FeedbackResultCallback) {
        val result = try {
            val outbox = File(context.filesDir, OUTBOX_DIRECTORY).apply { mkdirs() }
            val target = File(outbox, "${options.clientDraftId}.json")
            val staged = File(outbox, "${options.clientDraftId}.json.tmp")
            staged.writeText(encode(options).toString())
            // The rename keeps a half-written report from ever standing in the outbox.
            if (!staged.renameTo(target)) throw IOException("outbox rename failed")
            FeedbackResult.Submitted(FeedbackSubmission(options.clientDraftId, target))
        } catch (error: IOException) {
            FeedbackResult.Failed("outbox_write_failed", error.message ?: error::class.java.simpleName, retryable = true)
        }
        callback.onResult(result)
    }

    private fun encode(options: FeedbackOptions): JsonObject = buildJsonObject {
        put("clientDraftId", options.clientDraftId)
        put("title", options.title)
        put("description", options.description)
        put("type", options.type.wireValue)
        put("priority", options.priority.wireValue)
        put("context", JsonObject(options.context.mapValues { JsonPrimitive(it.value) }))
        put("attachments", buildJsonArray {
            options.attachments.forEach { file ->
                add(buildJsonObject {
                    put("name", file.name)
                    put("size", file.length())
                    put("base64", Base64.encodeToString(file.readBytes(), Base64.NO_WRAP))
                })
            }
        })
    }
}

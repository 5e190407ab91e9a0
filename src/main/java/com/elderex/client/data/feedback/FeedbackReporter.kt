package com.elderex.client.data.feedback

import android.content.Context
import android.os.Build
import io.mivotor.feedback.FeedbackOptions
import io.mivotor.feedback.FeedbackResult
import io.mivotor.feedback.FeedbackType
import io.mivotor.feedback.MivoTorFeedback

/** Queues feedback reports (crash reports included) for the in-app feedback channel. */
class FeedbackReporter(
    private val context: Context,
) {
    /**
     * Turns a prefill into the feedback channel's options. The app version and device go into the
     * context fields so a report read on its own still says where it came from; the prefill's own
     * fields win on a clash.
     */
    fun prepare(prefill: FeedbackPrefill): FeedbackOptions {
        val version = runCatching {
            context.packageManager.getPackageInfo(context.packageName, 0).versionName
        }.getOrNull()
        val device = buildMap {
            version?.let { put("app_version", it) }
            put("android_sdk", Build.VERSION.SDK_INT.toString())
            put("device", "${Build.MANUFACTURER} ${Build.MODEL}")
        }
        return FeedbackOptions(
            title = prefill.entry,
            description = prefill.description,
            type = FeedbackType.Bug,
            context = device + prefill.appContext,
            attachments = prefill.attachments,
        )
    }

    /** True once the channel has taken [prepared] into its outbox; the caller keeps its copy otherwise. */
    fun enqueue(prepared: FeedbackOptions): Boolean {
        var result: FeedbackResult = FeedbackResult.Cancelled
        MivoTorFeedback.submit(context, prepared) { result = it }
        return result is FeedbackResult.Submitted
    }
}

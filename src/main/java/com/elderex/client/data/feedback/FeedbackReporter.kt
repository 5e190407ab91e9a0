package com.elderex.client.data.feedback

import android.content.Context

/** Queues feedback reports (crash reports included) for the in-app feedback channel. */
class FeedbackReporter(
    private val context: Context,
)

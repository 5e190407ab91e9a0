package com.elderex.client.data.repository

import android.content.Context

/** Cached session transcripts. */
class TranscriptStore(
    private val context: Context,
)

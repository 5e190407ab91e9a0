package com.elderex.client.data.repository

import android.content.Context

/** Saved prompts of the prompt library. */
class PromptStore(
    private val context: Context,
)

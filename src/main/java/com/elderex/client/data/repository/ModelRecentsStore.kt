package com.elderex.client.data.repository

import android.content.Context

/** Recently used models. */
class ModelRecentsStore(
    private val context: Context,
)

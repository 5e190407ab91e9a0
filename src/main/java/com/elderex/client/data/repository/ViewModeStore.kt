package com.elderex.client.data.repository

import android.content.Context

/** Chosen view mode of the session list. */
class ViewModeStore(
    private val context: Context,
)

package com.elderex.client.data.repository

import android.content.Context

/** Recent search queries. */
class RecentSearchesStore(
    private val context: Context,
)

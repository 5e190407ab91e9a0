package com.elderex.client.data.repository

import android.content.Context
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Singleton

/** Cursor of the last lifecycle event read. */
@Singleton
class LifecycleEventCursorStore @Inject constructor(
    @ApplicationContext private val context: Context,
)

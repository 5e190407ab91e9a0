/*
 * Keeps one cursor string in private SharedPreferences, null until first written.
 */
package com.elderex.client.data.repository

import android.content.Context
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Singleton

/** Cursor of the last lifecycle event read. */
@Singleton
class LifecycleEventCursorStore @Inject constructor(
    @ApplicationContext private val context: Context,
) {
    /**
     * Opened lazily, on first read or write.
     */
    private val prefs by lazy { context.getSharedPreferences("lifecycle_events", Context.MODE_PRIVATE) }

    fun read(): String? = prefs.getString(KEY_CURSOR, null)

    /**
     * apply() commits to disk asynchronously, but the value is readable at once.
     */
    fun write(cursor: String) = prefs.edit().putString(KEY_CURSOR, cursor).apply()

    private companion object {
        const val KEY_CURSOR = "cursor"
    }
}

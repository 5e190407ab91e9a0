/*
 * Stores JSON state objects as strings in a private SharedPreferences file, one per key, parsing
 * them on read and committing saves synchronously.
 */
package com.elderex.client.ui.chat

import android.content.Context

import org.json.JSONObject

class ChartPreferences(context: Context) {
    private val prefs = context.applicationContext.getSharedPreferences(
        "table_charts_fullscreen_v2",
        Context.MODE_PRIVATE,
    )

    fun read(key: String): JSONObject? {
        val payload = prefs.getString(key, null) ?: return null
        // A malformed stored string makes JSONObject throw here instead of returning null.
        return JSONObject(payload)
    }

    fun save(key: String, state: JSONObject) {
        require(state.toString().length <= 32_000)
        val editor = prefs.edit().putString(key, state.toString())
        // Cap the store at 500 entries by dropping other keys beyond 499.
        val oldKeys = prefs.all.keys.filter { it != key }
        // With 600 other keys, 101 are removed, leaving 499 plus the saved key.
        if (oldKeys.size >= 500) {
            oldKeys.take(oldKeys.size - 499).forEach(editor::remove)
        }
        check(editor.commit())
    }
}

package com.elderex.client.data.diagnostics

import android.util.Log
import com.elderex.client.data.error.redactSecrets
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.launch

/**
 * Verbose logging of requests and state changes, written to the system log only while the user's
 * debug-logging setting is on. Callers that build an expensive message check [isEnabled] first.
 */
object DebugLog {
    @Volatile
    private var enabled = false

    fun isEnabled(): Boolean = enabled

    /** Logs [message] under "hermes-[tag]"; secrets are redacted even in a debug log. */
    fun log(tag: String, message: String) {
        if (enabled) Log.d("hermes-$tag", redactSecrets(message))
    }

    /** Keeps [isEnabled] equal to the latest value of [setting] (SettingsStore.debugLogging) for the life of [scope]. */
    fun follow(setting: Flow<Boolean>, scope: CoroutineScope): Job = scope.launch {
        setting.collect { enabled = it }
    }
}

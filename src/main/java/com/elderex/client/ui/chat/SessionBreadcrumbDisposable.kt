/*
 * When the effect is disposed, records a crash-report breadcrumb in the "chat" category that names
 * the disposed session number.
 */
package com.elderex.client.ui.chat

import androidx.compose.runtime.DisposableEffectResult

import com.elderex.client.data.diagnostics.CrashReporter

class SessionBreadcrumbDisposable(
    private val safeSession: Int,
) : DisposableEffectResult {
    override fun dispose() {
        CrashReporter.breadcrumb("chat", "dispose chat#$safeSession")
    }
}

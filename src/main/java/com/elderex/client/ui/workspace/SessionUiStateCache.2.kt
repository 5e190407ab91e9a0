package com.elderex.client.ui.workspace

import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.key
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.LocalSaveableStateRegistry

@Composable
fun SessionUiStateCache.SessionState(key: String, content: @Composable () -> Unit) {
    // Keying by the session key gives each session its own composition group, so remembered state
    // never carries over from one key to another.
    key(key) {
        val parentRegistry = LocalSaveableStateRegistry.current
        val registry = remember(this, key) {
            // With no parent registry, every value is treated as saveable.
            acquire(key) { parentRegistry?.canBeSaved(it) ?: true }
        }
        CompositionLocalProvider(LocalSaveableStateRegistry provides registry, content)
        // Hands the registry back when this group leaves composition or when the cache, key or
        // registry changes.
        DisposableEffect(this, key, registry) { onDispose { release(key, registry) } }
    }
}

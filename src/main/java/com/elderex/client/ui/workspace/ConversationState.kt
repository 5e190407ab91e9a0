/*
 * Keeps a value across saved-state restoration by reading it from the composition's saveable-state
 * registry under a name and registering a provider that saves it again. rememberConversationState
 * builds on rememberConversationValue by wrapping the value in a MutableState whose contents are
 * saved.
 */
package com.elderex.client.ui.workspace

import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.LocalSaveableStateRegistry
import androidx.compose.runtime.saveable.Saver
import androidx.compose.runtime.saveable.SaverScope

@Composable
fun <T, S : Any> rememberConversationValue(
    name: String,
    saver: Saver<T, S>,
    initial: () -> T
): T {
    val registry = LocalSaveableStateRegistry.current
    // Keyed on registry and name, so a new registry or name reads the restored entry again;
    // consumeRestored removes the entry, so it is restored only once.
    val value = remember(registry, name) {
        val restored = registry?.consumeRestored(name)
        // A value that fails to restore falls back to the initial one
        @Suppress("UNCHECKED_CAST")
        (restored as? S)?.let { saved -> runCatching { saver.restore(saved) }.getOrNull() }
            ?: initial()
    }
    // Registers again whenever the value changes, so the provider saves the current one; with no
    // registry, nothing is registered.
    DisposableEffect(registry, name, value) {
        val scope = object : SaverScope {
            override fun canBeSaved(value: Any): Boolean =
                registry?.canBeSaved(value) ?: true
        }
        val entry = registry?.registerProvider(name) {
            val savedValue = saver.run {
                scope.save(value)
            }
            savedValue
        }
        onDispose { entry?.unregister() }
    }
    return value
}

@Composable
fun <T> rememberConversationState(
    name: String,
    initial: () -> T
): MutableState<T> {
    // The state's current value is saved as it is, so it must be a value the registry can save.
    val saver = Saver<MutableState<T>, Any>(
        save = { state -> state.value },
        restore = { restored ->
            @Suppress("UNCHECKED_CAST")
            mutableStateOf(restored as T)
        }
    )
    return rememberConversationValue(name, saver) { mutableStateOf(initial()) }
}

/*
 * Keeps the workspace preference in a StateFlow that is filled from a source flow and saved
 * through a write function. One coroutine copies normalized source values into state until the
 * first local set. Another coroutine drains a conflated channel and writes each pending choice.
 */
package com.elderex.client.ui.workspace

import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.launch

class WorkspacePreferenceState(
    source: Flow<WorkspacePreference>,
    write: suspend (WorkspacePreference) -> Unit,
    scope: CoroutineScope,
) {
    /**
     * Once true, values from the source no longer overwrite the local edit.
     */
    @Volatile private var edited = false
    private val current = MutableStateFlow(WorkspacePreference())
    val state: StateFlow<WorkspacePreference> = current.asStateFlow()
    /**
     * Because the channel is conflated, several sets made before a write finishes leave only the
     * newest one to write.
     */
    private val changes = Channel<WorkspacePreference>(Channel.CONFLATED)

    init {
        scope.launch {
            // Source errors are swallowed and end collection, so state keeps its last value.
            source.catch { }.collect {
                if (!edited) current.value = it.normalized()
            }
        }
        scope.launch {
            for (choice in changes) {
                try {
                    write(choice)
                } catch (error: CancellationException) {
                    // Rethrown so that cancelling the scope stops this loop.
                    throw error
                } catch (_: Exception) {
                    // A failed write is ignored; later changes are still written.
                }
            }
        }
    }

    fun set(value: WorkspacePreference) {
        edited = true
        current.value = value.normalized()
        changes.trySend(current.value)
    }

    fun mode(value: WorkspaceMode) = set(state.value.copy(mode = value))
    fun width(value: Float) = set(state.value.copy(listWidth = value))
    fun resetWidth() = width(300f)
}

/*
 * Exposes video cache stats to the settings screen and runs cache actions on them. Refresh,
 * capacity change, clear and retry all go through run. run allows one action at a time, saves it
 * for retry, clears the error and sets busy until the action ends.
 */
package com.elderex.client.ui.settings

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.elderex.client.data.error.AppError
import com.elderex.client.data.error.videoCacheError
import com.elderex.client.data.video.ArtifactRangeRepository
import com.elderex.client.data.video.VideoCacheCapacity
import com.elderex.client.data.video.VideoCacheStats
import dagger.hilt.android.lifecycle.HiltViewModel
import java.util.concurrent.CancellationException
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

@HiltViewModel
class VideoCacheViewModel @Inject constructor(
    private val ranges: ArtifactRangeRepository,
) : ViewModel() {
    val cache: StateFlow<VideoCacheStats> = ranges.cacheState
    val busy = MutableStateFlow(false)
    val error = MutableStateFlow<AppError?>(null)
    /**
     * Set to a refresh at first, so a retry before any other action refreshes the cache.
     */
    private var lastAction: (suspend () -> Unit) = { ranges.refreshCache() }

    init { refresh() }

    fun refresh() = run { ranges.refreshCache() }
    fun select(value: VideoCacheCapacity) = run { ranges.setCacheCapacity(value) }
    fun clear() = run { ranges.clearCache() }
    fun retry() = run(lastAction)

    private fun run(action: suspend () -> Unit) {
        // A call made while another action runs is dropped, not queued, and it doesn't replace the
        // saved action.
        if (busy.value) return
        lastAction = action
        busy.value = true
        error.value = null
        viewModelScope.launch {
            try {
                action()
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                error.value = e.videoCacheError()
            } finally {
                // Runs on success, failure and cancellation, so busy never stays stuck at true.
                busy.value = false
            }
        }
    }
}

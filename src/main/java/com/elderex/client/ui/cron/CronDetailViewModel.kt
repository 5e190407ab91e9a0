/*
 * Cron detail screen logic built around one state flow: load fills it with the job and its run
 * history, and runAction sends one action to the tools repository and then writes a localized
 * message or an error into it. A successful pause, resume or run ends by calling load again, while
 * a delete only sets the deleted flag. Every call uses the profile read when the view model is
 * created.
 */
package com.elderex.client.ui.cron

import com.elderex.client.data.network.HermesApiException
import java.io.InterruptedIOException
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.elderex.client.data.error.AppError
import com.elderex.client.data.error.AppErrorCode
import com.elderex.client.ui.localization.localizedText
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import com.elderex.client.data.repository.ProfileManager
import com.elderex.client.data.repository.ToolsRepository
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject

/**
 * InterruptedIOException also covers socket timeouts, because SocketTimeoutException extends it.
 */
fun Throwable.isTimeout(): Boolean = this is InterruptedIOException

/**
 * A timeout or a 409 conflict leaves the outcome of a manual cron trigger uncertain.
 */
fun Throwable.isUncertainCronTrigger(): Boolean =
    isTimeout() || (this is HermesApiException && code == 409)

/**
 * One cron job's page: the job, its runs and the same actions as the list. A manual run whose call
 * failed uncertainly is checked against the job again ([isUncertainCronTrigger]).
 */
@HiltViewModel
class CronDetailViewModel @Inject constructor(
    private val tools: ToolsRepository,
    private val profileManager: ProfileManager,
) : ViewModel() {
    private val _state = MutableStateFlow(CronDetailUiState())
    val state: StateFlow<CronDetailUiState> = _state.asStateFlow()

    private var jobId = ""
    // This is read once at construction, so a later change of the active profile does not reach
    // this view model.
    private val profile = profileManager.active.value

    fun load(jobId: String) {
        this.jobId = jobId
        _state.update { it.copy(loading = true, error = null) }
        viewModelScope.launch {
            // The job and its runs are fetched one after the other inside one runCatching. If
            // either call fails, the earlier job and runs stay in state and only the error is set.
            runCatching { tools.cronJob(jobId, profile) to tools.cronRuns(jobId, profile) }
                .onSuccess { (job, runs) -> _state.update { it.copy(job = job, runs = runs, loading = false) } }
                .onFailure { e ->
                    _state.update { it.copy(loading = false, error = AppError(AppErrorCode.RPC_FAILED, true, e.message, "cron_detail")) }
                }
        }
    }

    fun runAction(action: CronAction) {
        // Does nothing until load has put a job in state. That job's lastRunAt is the baseline for
        // the uncertain-trigger check below.
        val job = _state.value.job ?: return
        val name = cronDisplayName(job.name, job.prompt, job.id)
        // Only RUN sets triggering, and every path below clears it again.
        _state.update { it.copy(triggering = action == CronAction.RUN, actionError = null) }
        viewModelScope.launch {
            val result = runCatching {
                when (action) {
                    CronAction.PAUSE -> tools.pauseCron(job.id, profile)
                    CronAction.RESUME -> tools.resumeCron(job.id, profile)
                    CronAction.RUN -> tools.triggerCron(job.id, profile)
                    CronAction.DELETE -> tools.deleteCron(job.id, profile)
                }
            }
            val error = result.exceptionOrNull()
            // A trigger that timed out or conflicted may have started: a running job or a newer
            // last run says it did.
            val started = action == CronAction.RUN && error?.isUncertainCronTrigger() == true &&
                runCatching { tools.cronJob(job.id, profile) }.getOrNull()
                    ?.let { it.isRunning || (it.lastRunAt != null && it.lastRunAt != job.lastRunAt) } == true
            // If the re-fetch fails, getOrNull gives null and started is false, so the first error
            // is shown. Example: lastRunAt was A before a timed-out trigger and is B after it, so
            // started is true and the run is reported as triggered.
            if (error != null && !started) {
                _state.update {
                    it.copy(
                        triggering = false,
                        actionError = AppError(AppErrorCode.RPC_FAILED, true, error.message, "cron_action"),
                        message = cronFailureText("操作失败：$name", "Action failed: $name", error),
                    )
                }
                return@launch
            }
            // A delete stops here without a reload and leaves the deleted flag for the screen.
            if (action == CronAction.DELETE) {
                _state.update { it.copy(triggering = false, deleted = true) }
                return@launch
            }
            _state.update {
                it.copy(
                    triggering = false,
                    message = when (action) {
                        CronAction.PAUSE -> localizedText("已暂停 $name", "Paused $name")
                        CronAction.RESUME -> localizedText("已恢复 $name", "Resumed $name")
                        else -> localizedText("已触发 $name", "Triggered $name")
                    },
                )
            }
            // Reloads the job and its runs, which sets loading again. If this reload fails, error
            // is set and the success message stays.
            load(job.id)
        }
    }

    // Clears only the message and leaves error and actionError as they are.
    fun clearMessage() = _state.update { it.copy(message = null) }
}

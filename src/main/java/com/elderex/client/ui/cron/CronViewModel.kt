/*
 * Shows the cron jobs of the active profile and lets the user pause, resume, run or delete them.
 * Every change of the active profile reloads the list, and results go into one state flow that the
 * UI observes. load drops replies for a profile that is no longer shown. runAction leaves a
 * localized message in the state until clearMessage removes it.
 */
package com.elderex.client.ui.cron

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.elderex.client.data.error.AppError
import com.elderex.client.data.error.AppErrorCode
import com.elderex.client.data.repository.ProfileManager
import com.elderex.client.data.repository.ToolsRepository
import com.elderex.client.ui.localization.localizedText
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

@HiltViewModel
class CronViewModel @Inject constructor(
    private val tools: ToolsRepository,
    private val profileManager: ProfileManager
) : ViewModel() {
    private val _state = MutableStateFlow(CronUiState())
    val state: StateFlow<CronUiState> = _state.asStateFlow()

    init {
        // A StateFlow hands its current value to a new collector at once, so this also runs the
        // first load.
        viewModelScope.launch { profileManager.active.collect { load() } }
    }

    fun load(): Job = viewModelScope.launch {
        val p = profileManager.active.value
        // A reload of the same profile keeps the old list on screen while loading, but switching
        // to another profile empties it.
        _state.value = _state.value.copy(
            profile = p,
            loading = true,
            jobs = if (_state.value.profile == p) _state.value.jobs else emptyList(),
            error = null
        )
        runCatching { tools.cronJobs(p) }
            .onSuccess { if (_state.value.profile == p) _state.value = _state.value.copy(loading = false, jobs = it) }
            .onFailure {
                if (_state.value.profile != p) return@onFailure
                _state.value = _state.value.copy(
                    loading = false,
                    error = AppError(AppErrorCode.RPC_FAILED, true, it.message, "cron_load")
                )
            }
    }

    fun runAction(jobId: String, name: String, action: CronAction): Job = viewModelScope.launch {
        // The action uses the profile whose list is shown, not a newer active one.
        val p = _state.value.profile
        // The last run time is read before the command runs, so the job's state afterwards can
        // show whether a failed trigger still started.
        val previousLastRunAt = _state.value.jobs.firstOrNull { it.id == jobId }?.lastRunAt
        val commandResult = runCatching {
            when (action) {
                CronAction.PAUSE -> tools.pauseCron(jobId, p)
                CronAction.RESUME -> tools.resumeCron(jobId, p)
                CronAction.RUN -> tools.triggerCron(jobId, p)
                CronAction.DELETE -> tools.deleteCron(jobId, p)
            }
        }
        // Only RUN gets this check. If the command succeeded, the helper returns false and the
        // plain "Triggered" text is used.
        val triggerStarted = action == CronAction.RUN &&
            triggerStartedDespiteFailure(jobId, p, previousLastRunAt, commandResult.exceptionOrNull())
        val startedMessage = localizedText(
            "已触发 $name，正在后台运行",
            "Triggered $name — running in the background",
        )

        val commandError = commandResult.exceptionOrNull()
        val message = commandError?.let {
            when (action) {
                CronAction.PAUSE -> cronFailureText("无法暂停 $name", "Couldn't pause $name", it)
                CronAction.RESUME -> cronFailureText("无法恢复 $name", "Couldn't resume $name", it)
                CronAction.RUN -> cronFailureText("无法触发 $name", "Couldn't trigger $name", it)
                CronAction.DELETE -> cronFailureText("无法删除 $name", "Couldn't delete $name", it)
            }
        } ?: when (action) {
            CronAction.PAUSE -> localizedText("已暂停 $name", "Paused $name")
            CronAction.RESUME -> localizedText("已恢复 $name", "Resumed $name")
            CronAction.RUN -> localizedText("已触发 $name", "Triggered $name")
            CronAction.DELETE -> localizedText("已删除 $name", "Deleted $name")
        }
        _state.value = _state.value.copy(message = if (triggerStarted) startedMessage else message)

        // A failed refresh is ignored, so the old list and the message stay.
        if (commandResult.isSuccess || triggerStarted) {
            runCatching { tools.cronJobs(p) }
                .onSuccess { _state.value = _state.value.copy(jobs = it) }
        }
    }

    // A trigger that failed with an uncertain error may still have started; the job's
    // current state tells whether it is running or has a newer last run.
    private suspend fun triggerStartedDespiteFailure(
        jobId: String,
        profile: String,
        previousLastRunAt: String?,
        commandError: Throwable?
    ): Boolean {
        if (commandError == null || !commandError.isUncertainCronTrigger()) return false
        val job = runCatching { tools.cronJob(jobId, profile) }.getOrNull() ?: return false
        // A null last run counts as unchanged. If it was "10:00" before and is now "10:05", the
        // job has run, so the helper returns true.
        val lastRunUnchanged = job.lastRunAt == null || job.lastRunAt == previousLastRunAt
        return job.isRunning || !lastRunUnchanged
    }

    fun clearMessage() {
        _state.value = _state.value.copy(message = null)
    }
}

package com.elderex.client.ui.cron

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.elderex.client.data.repository.ProfileManager
import com.elderex.client.data.repository.ToolsRepository
import com.elderex.client.ui.localization.AppLanguage
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * The cron editor: a blank [jobId] creates a job, any other loads that job into the builder. The
 * profile is the one active when the editor opened, so a save lands beside the job it edits.
 */
@HiltViewModel
class CronEditViewModel @Inject constructor(
    private val tools: ToolsRepository,
    private val profileManager: ProfileManager,
) : ViewModel() {
    private val _state = MutableStateFlow(CronEditState())
    val state: StateFlow<CronEditState> = _state.asStateFlow()

    private var jobId: String? = null
    private val profile = profileManager.active.value

    /**
     * Loads [jobId] once. The screen passes its [language]; the feedback here stays two-language
     * text ([cronFailureText]) and is resolved when drawn, so a language change still shows it right.
     */
    fun load(jobId: String, language: AppLanguage) {
        if (jobId.isBlank() || jobId == this.jobId) return
        this.jobId = jobId
        _state.update { it.copy(isNew = false, loading = true) }
        viewModelScope.launch {
            runCatching { tools.cronJob(jobId, profile) }
                .onSuccess { job ->
                    _state.update {
                        it.copy(
                            name = job.name.orEmpty(),
                            schedule = scheduleOf(job.schedule),
                            prompt = job.prompt.orEmpty(),
                            deliver = job.deliver?.takeIf { d -> d != "local" },
                            loading = false,
                        )
                    }
                }
                .onFailure { e ->
                    _state.update { it.copy(loading = false, message = cronFailureText("无法读取定时任务", "Couldn't load the cron job", e)) }
                }
        }
    }

    /** The delivery targets of the profile; without them only the local target is offered. */
    fun loadTargets() {
        viewModelScope.launch {
            runCatching { tools.cronTargets(profile) }.onSuccess { targets -> _state.update { it.copy(targets = targets) } }
        }
    }

    fun setName(name: String) = _state.update { it.copy(name = name) }

    fun setPrompt(prompt: String) = _state.update { it.copy(prompt = prompt) }

    fun setSchedule(schedule: Schedule) = _state.update { it.copy(schedule = schedule) }

    fun setDeliver(deliver: String?) = _state.update { it.copy(deliver = deliver) }

    /** Creates or saves the job; [CronEditState.saved] closes the screen, a failure stays on it. */
    fun save() {
        val s = _state.value
        if (s.loading || s.prompt.isBlank()) return
        _state.update { it.copy(loading = true) }
        viewModelScope.launch {
            runCatching { tools.saveCron(jobId, s.name.trim(), toCron(s.schedule), s.prompt.trim(), s.deliver, profile) }
                .onSuccess { _state.update { it.copy(loading = false, saved = true) } }
                .onFailure { e ->
                    _state.update {
                        it.copy(loading = false, message = cronFailureText("无法保存定时任务", "Couldn't save the cron job", e))
                    }
                }
        }
    }

    fun clearMessage() = _state.update { it.copy(message = null) }
}

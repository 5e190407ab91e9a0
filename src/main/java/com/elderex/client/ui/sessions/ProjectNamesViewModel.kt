package com.elderex.client.ui.sessions

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.elderex.client.data.network.ProjectRowDto
import com.elderex.client.data.repository.ProfileManager
import com.elderex.client.data.repository.ProjectCatalog
import com.elderex.client.data.repository.ProjectPrefsStore
import com.elderex.client.data.repository.projectOf
import com.elderex.client.domain.Session
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

/** The gateway's projects behind [LocalProjectNames]: a row's subline names the project its folder is in. */
@HiltViewModel
class ProjectNamesViewModel @Inject constructor(
    private val catalog: ProjectCatalog,
    private val profileManager: ProfileManager,
    private val projectPrefs: ProjectPrefsStore,
) : ViewModel() {
    private val _projects = MutableStateFlow<List<ProjectRowDto>>(emptyList())
    val projects: StateFlow<List<ProjectRowDto>> = _projects.asStateFlow()
    private var loadJob: Job? = null

    init {
        // Projects belong to the routed gateway: a profile switch follows a route change.
        viewModelScope.launch { profileManager.active.collect { reload() } }
    }

    /** Reads the projects again, after the projects page changed them. */
    fun reload() {
        loadJob?.cancel()
        loadJob = viewModelScope.launch {
            try {
                _projects.value = catalog.projects()
            } catch (e: CancellationException) {
                throw e
            } catch (_: Exception) {
                // Without projects the rows show their folder instead of a project name.
            }
        }
    }

    fun nameOf(session: Session, projects: List<ProjectRowDto>): String? = projectOf(session, projects)?.name
}

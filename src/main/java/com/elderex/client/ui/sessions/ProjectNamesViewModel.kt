package com.elderex.client.ui.sessions

import androidx.lifecycle.ViewModel
import com.elderex.client.data.repository.ProfileManager
import com.elderex.client.data.repository.ProjectCatalog
import com.elderex.client.data.repository.ProjectPrefsStore
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject

/** Screen state of its screen; the screen itself is written in a later step. */
@HiltViewModel
class ProjectNamesViewModel @Inject constructor(
    private val catalog: ProjectCatalog,
    private val profileManager: ProfileManager,
    private val projectPrefs: ProjectPrefsStore,
) : ViewModel()

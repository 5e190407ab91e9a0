package com.elderex.client.ui.sessions

import androidx.lifecycle.ViewModel
import com.elderex.client.data.repository.ProfileManager
import com.elderex.client.data.repository.SessionRepository
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject

/** Screen state of its screen; the screen itself is written in a later step. */
@HiltViewModel
class SessionPickerViewModel @Inject constructor(
    private val sessions: SessionRepository,
    private val profileManager: ProfileManager,
) : ViewModel()

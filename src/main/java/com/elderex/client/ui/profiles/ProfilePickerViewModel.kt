package com.elderex.client.ui.profiles

import androidx.lifecycle.ViewModel
import com.elderex.client.data.progress.SessionRuntimeStore
import com.elderex.client.data.repository.ProfileManager
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject

/** Screen state of its screen; the screen itself is written in a later step. */
@HiltViewModel
class ProfilePickerViewModel @Inject constructor(
    private val profileManager: ProfileManager,
    private val runtimeStore: SessionRuntimeStore,
) : ViewModel()

package com.elderex.client.ui.settings

import androidx.lifecycle.ViewModel
import com.elderex.client.data.repository.EnvRepository
import com.elderex.client.data.repository.ProfileManager
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject

/** Screen state of its screen; the screen itself is written in a later step. */
@HiltViewModel
class EnvViewModel @Inject constructor(
    private val env: EnvRepository,
    private val profileManager: ProfileManager,
) : ViewModel()

package com.elderex.client.ui.settings

import androidx.lifecycle.ViewModel
import com.elderex.client.data.repository.PromptStore
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject

/** Screen state of its screen; the screen itself is written in a later step. */
@HiltViewModel
class PromptLibraryViewModel @Inject constructor(
    private val store: PromptStore,
) : ViewModel()

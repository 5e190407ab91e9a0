package com.elderex.client.update

import androidx.lifecycle.ViewModel
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject

/** Screen state of its screen; the screen itself is written in a later step. */
@HiltViewModel
class UpdateViewModel @Inject constructor(
    private val repository: UpdateRepositoryContract,
    private val notifier: UpdateReadyNotifier,
) : ViewModel()

package com.elderex.client.ui.cron

import com.elderex.client.data.network.HermesApiException
import java.io.InterruptedIOException
import androidx.lifecycle.ViewModel
import com.elderex.client.data.repository.ProfileManager
import com.elderex.client.data.repository.ToolsRepository
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject

/**
 * Any InterruptedIOException counts, including socket timeouts, since it is the shared supertype.
 */
fun Throwable.isTimeout(): Boolean = this is InterruptedIOException

/**
 * A timeout or a 409 conflict leaves the outcome of a manual cron trigger uncertain.
 */
fun Throwable.isUncertainCronTrigger(): Boolean =
    isTimeout() || (this is HermesApiException && code == 409)

/** Screen state of its screen; the screen itself is written in a later step. */
@HiltViewModel
class CronDetailViewModel @Inject constructor(
    private val tools: ToolsRepository,
    private val profileManager: ProfileManager,
) : ViewModel()

/*
 * Returns the first derived active flag from the runtime store that differs from the caller's
 * previous value.
 */
package com.elderex.client.ui.chat

import com.elderex.client.data.progress.SessionRuntimeKey
import com.elderex.client.data.progress.isActive

import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map

// Suspends until the session's active state differs from wasActive.
internal suspend fun ChatViewModel.awaitRuntimeChange(
    key: SessionRuntimeKey,
    wasActive: Boolean,
): Boolean = runtimeStore.runtimes.map { runtimes ->
    val runtime = runtimes[key]
    // A missing entry counts as inactive, so a wasActive of true resumes once the key disappears.
    runtime != null && (runtime.phase.isActive || runtime.chat.isGenerating)
}.first { it != wasActive }

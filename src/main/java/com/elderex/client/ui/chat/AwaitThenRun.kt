package com.elderex.client.ui.chat

import kotlinx.coroutines.Job

/**
 * Wait for the previously enqueued job to finish, then run [block].
 */
internal suspend fun awaitThenRun(previous: Job?, block: suspend () -> Unit) {
    // A null previous runs block at once; a failed or cancelled previous job still lets block run.
    previous?.join()
    block()
}

package com.elderex.client.ui.chat

import kotlinx.coroutines.CoroutineScope

/**
 * Runs ONE scroll attempt's suspend work on the given scope by invoking [block].
 */
internal suspend fun CoroutineScope.runAttempt(block: suspend () -> Unit) = block()

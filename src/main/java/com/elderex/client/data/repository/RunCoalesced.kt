package com.elderex.client.data.repository

import kotlinx.coroutines.CoroutineScope

// Runs the shared body of a coalesced request inside `this` scope.
internal suspend fun <T> CoroutineScope.runCoalesced(block: suspend () -> T): T = block()

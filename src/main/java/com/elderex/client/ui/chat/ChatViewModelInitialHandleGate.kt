package com.elderex.client.ui.chat

import kotlinx.coroutines.CompletableDeferred

/** Awaits the handle delivered through [gateForSend]. */
internal suspend fun awaitGate(gateForSend: CompletableDeferred<String>): String = gateForSend.await()

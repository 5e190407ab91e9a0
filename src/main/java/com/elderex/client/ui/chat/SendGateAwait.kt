/*
 * Suspends until the send gate completes, then returns its value.
 */
package com.elderex.client.ui.chat

import kotlinx.coroutines.CompletableDeferred

internal suspend fun awaitSendGate(gate: CompletableDeferred<String?>): String? = gate.await()

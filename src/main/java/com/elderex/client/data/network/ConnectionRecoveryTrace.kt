/*
 * Tags each recovery attempt with a cycle id and logs its start and completion. The id is a random
 * 8-character per-process prefix plus an atomic counter, such as "<prefix>-3".
 */
package com.elderex.client.data.network

import com.elderex.client.data.diagnostics.DebugLog
import com.elderex.client.data.error.AppError
import java.util.UUID
import java.util.concurrent.atomic.AtomicLong

object ConnectionRecoveryTrace {
    private val process = UUID.randomUUID().toString().take(8)
    private val sequence = AtomicLong()

    fun start(trigger: ConnectionRecoveryTrigger): String {
        val cycle = "$process-${sequence.incrementAndGet()}"
        DebugLog.log("recovery", "cycle=$cycle trigger=$trigger phase=start")
        return cycle
    }

    fun finish(cycle: String, error: AppError? = null) {
        // Logs code=none when the cycle finished without an error.
        DebugLog.log("recovery", "cycle=$cycle phase=complete code=${error?.code?.value ?: "none"}")
    }
}

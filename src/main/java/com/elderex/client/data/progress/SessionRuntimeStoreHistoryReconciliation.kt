/*
 * Polls the session history after each delay in a fixed schedule, offers every fetched list to the
 * store, and stops at the first accepted one, then hydrates media for the messages the store kept.
 * Fetch failures are logged and skipped, but cancellation still ends the run. The finally block
 * clears this job's entry in the store's reconcile-job map.
 */
package com.elderex.client.data.progress

import com.elderex.client.data.diagnostics.DebugLog
import com.elderex.client.data.repository.SessionRepository
import com.elderex.client.ui.chat.organizedForDisplay
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlin.jvm.internal.Ref

/**
 * Retries the history fetch after each reconcile delay until a replacement is accepted, then
 * hydrates media for the committed messages.
 */
internal suspend fun runHistoryReconciliation(
    repository: SessionRepository,
    key: SessionRuntimeKey,
    store: SessionRuntimeStore,
    expectation: SessionRuntimeStore.HistoryExpectation,
    job: Ref.ObjectRef<Job>,
) {
    try {
        // Each attempt waits its delay first, so no fetch runs at once; if no list is accepted,
        // the loop just ends.
        for (delayMs in SessionRuntimeStore.HISTORY_RECONCILE_DELAYS_MS) {
            delay(delayMs)
            val history =
                try {
                    repository.history(
                        key.sessionId,
                        key.profile,
                        key.deviceId,
                    ).map { message -> message.organizedForDisplay() }
                } catch (e: CancellationException) {
                    // Rethrown so that cancelling the job stops the loop instead of being logged
                    // as a failed attempt.
                    throw e
                } catch (e: Exception) {
                    DebugLog.log("history", "reconcile s=${key.sessionId} failed: ${e.message}")
                    continue
                }
            val resultAccepted =
                store.acceptReconciledHistory(
                    key = key,
                    messages = history,
                    expectation = expectation,
                )
            DebugLog.log(
                "history",
                "reconcile ${key.sessionId}: ${history.size} messages, accepted=$resultAccepted",
            )
            if (resultAccepted) {
                // With no media repository, the loop still stops and hydration is skipped.
                val reconciledRepository = store.mediaRepository ?: break
                // Hydration reads the runtime the store committed rather than the fetched list.
                val reconciled = store._runtimes.value[key]
                val messages = reconciled?.chat?.messages ?: emptyList()
                val hydrated = reconciledRepository.hydrateMessages(messages, key.profile)
                store.acceptHydratedImages(key, hydrated)
                break
            }
        }
    } finally {
        // The job reference must be set before this coroutine finishes, or the finally block
        // throws.
        val reconcileJob =
            job.element ?: throw UninitializedPropertyAccessException("lateinit property job has not been initialized")
        // The two-argument remove drops the entry only if it still maps to this job, so a newer
        // job for the key stays.
        store.historyReconcileJobs.remove(key, reconcileJob)
    }
}

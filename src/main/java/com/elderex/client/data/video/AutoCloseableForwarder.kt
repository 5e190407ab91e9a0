/*
 * Shuts an executor down and blocks until all of its tasks finish, leaving the common ForkJoinPool
 * running. The first interrupt during the wait escalates to shutdownNow, waiting continues, and
 * the interrupt flag is restored once the executor terminates.
 */
package com.elderex.client.data.video

import java.util.concurrent.ExecutorService
import java.util.concurrent.ForkJoinPool
import java.util.concurrent.TimeUnit

internal object AutoCloseableForwarder {
    fun shutdownAndAwait(service: ExecutorService) {
        // The common pool is shared across the process, so it is never shut down here.
        if (service === ForkJoinPool.commonPool()) return
        var terminated = service.isTerminated
        if (!terminated) {
            service.shutdown()
            var interrupted = false
            while (!terminated) {
                try {
                    // Waits in one-day slices; a false return just loops again.
                    terminated = service.awaitTermination(1L, TimeUnit.DAYS)
                } catch (_: InterruptedException) {
                    if (!interrupted) {
                        service.shutdownNow()
                        interrupted = true
                    }
                }
            }
            // Catching InterruptedException cleared the thread's flag, so it is set again for the
            // caller.
            if (interrupted) Thread.currentThread().interrupt()
        }
    }
}

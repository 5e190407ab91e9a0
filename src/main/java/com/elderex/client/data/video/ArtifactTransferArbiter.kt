/*
 * Arbitrates per-owner transfers so that playback always wins over precache and download work.
 * Each owner key gets a Lane that holds counters, job handles and a four-permit semaphore, all
 * guarded by the lane's lock. Playback and precache each take one permit, while a download takes
 * all four. Playback cancels a running precache and waits for it to end. A playback lease cancels
 * a running download, which then waits until no leases remain and starts over.
 */
package com.elderex.client.data.video

import java.util.concurrent.CancellationException
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.Semaphore
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.sync.withPermit

/**
 * Coordinates precache and download transfers per owner while giving
 * playback priority over both.
 */
class ArtifactTransferArbiter {
    /**
     * Marks a cancellation as a yield to playback. Precache and download swallow only this cause
     * and pass any other cancellation on.
     */
    private class PlaybackPriority : CancellationException("playback priority")

    private class Lane {
        val gate = Mutex()
        /**
         * Four permits: playback and precache take one each, and a download holds all four.
         */
        val slots = Semaphore(4)
        /**
         * Counts playback calls in progress. A nonzero value refuses new precaches.
         */
        var readers = 0
        /**
         * Counts download calls from entry to return, waiting included. A nonzero value also
         * refuses precaches.
         */
        var downloads = 0
        var precache: Job? = null
        var download: Job? = null
        val lock = Any()
        /**
         * Counts open leases. A download suspends on this flow until it reads zero.
         */
        val viewers = MutableStateFlow(0)
        val precacheGate = Mutex()
    }

    /**
     * Lanes are never removed, so there is one per owner key ever used.
     */
    private val lanes = mutableMapOf<String, Lane>()

    private fun lane(key: String) = synchronized(lanes) { lanes.getOrPut(key) { Lane() } }

    fun playbackLease(owner: String): AutoCloseable {
        val lane = lane(owner)
        synchronized(lane.lock) {
            lane.viewers.value += 1
            // A download that is still waiting has no job here yet. It re-checks viewers before it
            // starts.
            lane.download?.cancel(PlaybackPriority())
        }
        val closed = AtomicBoolean()
        return AutoCloseable {
            // The compare-and-set makes close idempotent, so a second close does not decrement
            // again.
            if (closed.compareAndSet(false, true)) {
                synchronized(lane.lock) { lane.viewers.value -= 1 }
            }
        }
    }

    /** Runs while holding one artifact slot and cancels an in-flight precache. */
    suspend fun <T> playback(owner: String, action: suspend () -> T): T {
        val lane = lane(owner)
        val precache = synchronized(lane.lock) {
            lane.readers += 1
            lane.precache?.also { it.cancel(PlaybackPriority()) }
        }
        try {
            // Waits for the cancelled precache to release its permit before taking one.
            precache?.join()
            // The return leaves playback from inside withPermit, which still releases the permit.
            lane.slots.withPermit { return action() }
        } finally {
            synchronized(lane.lock) { lane.readers -= 1 }
        }
    }

    /** Returns true only when this caller completed the precache action. */
    suspend fun precache(owner: String, action: suspend () -> Unit): Boolean {
        val lane = lane(owner)
        // Only one precache per owner runs at a time, and a second caller waits here.
        return lane.precacheGate.withLock {
            var completed = false
            coroutineScope {
                val job = async(start = CoroutineStart.LAZY) {
                    lane.slots.withPermit {
                        try {
                            action()
                        } catch (e: Exception) {
                            // If the job was cancelled, the cancellation is rethrown instead of
                            // the action's own failure.
                            currentCoroutineContext().ensureActive()
                            throw e
                        }
                    }
                    // Set only after the action returns normally, so refused or cancelled runs
                    // yield false.
                    completed = true
                }
                try {
                    synchronized(lane.lock) {
                        // While playback is reading or a download is pending, precache is refused
                        // and the call returns false.
                        if (lane.readers > 0 || lane.downloads > 0) throw PlaybackPriority()
                        lane.precache = job
                    }
                    job.start()
                    job.await()
                } catch (error: CancellationException) {
                    // A lazy job that never started would keep the scope open.
                    job.cancel()
                    // If the caller itself was cancelled, this rethrows instead of returning
                    // false.
                    currentCoroutineContext().ensureActive()
                    if (error !is PlaybackPriority) throw error
                } finally {
                    synchronized(lane.lock) {
                        // The identity check avoids clearing a job registered by a later call.
                        if (lane.precache === job) lane.precache = null
                    }
                }
            }
            completed
        }
    }

    /**
     * Serializes downloads, waits while playback is active and starts over
     * after yielding to playback.
     */
    suspend fun download(
        owner: String,
        onYield: () -> Unit,
        waiting: (Boolean) -> Unit,
        action: suspend () -> Unit,
    ) {
        val lane = lane(owner)
        synchronized(lane.lock) {
            lane.downloads += 1
            lane.precache?.cancel(PlaybackPriority())
        }
        try {
            while (true) {
                currentCoroutineContext().ensureActive()
                waiting(lane.viewers.value > 0)
                // Suspends until every lease is closed. With no leases it returns at once.
                lane.viewers.first { it == 0 }
                waiting(false)

                var yielded = false
                coroutineScope {
                    val job = async(start = CoroutineStart.LAZY) {
                        lane.gate.withLock {
                            val currentJob = currentCoroutineContext()[Job]
                            synchronized(lane.lock) {
                                // Re-checked under the lock, because a lease may open between the
                                // wait above and this point.
                                if (lane.viewers.value > 0) throw PlaybackPriority()
                                lane.download = currentJob
                            }
                            var acquired = 0
                            try {
                                // Takes every slot so nothing else transfers alongside.
                                var count = 0
                                while (count < 4) {
                                    lane.slots.acquire()
                                    acquired += 1
                                    count += 1
                                }
                                action()
                            } catch (e: Exception) {
                                currentCoroutineContext().ensureActive()
                                throw e
                            } finally {
                                // Releases only the permits actually taken, so a cancellation
                                // mid-acquire does not over-release.
                                repeat(acquired) { lane.slots.release() }
                                synchronized(lane.lock) {
                                    lane.download = null
                                }
                            }
                        }
                    }
                    job.start()
                    try {
                        job.await()
                    } catch (error: CancellationException) {
                        currentCoroutineContext().ensureActive()
                        if (error !is PlaybackPriority) throw error
                        // Example: a lease opens mid-download, this catch sets yielded, onYield
                        // runs, and the loop waits for viewers to reach 0 and then reruns the
                        // action from the start.
                        yielded = true
                    }
                }
                if (!yielded) break
                onYield()
            }
        } finally {
            synchronized(lane.lock) { lane.downloads -= 1 }
        }
    }
}

/*
 * Tracks downloaded bytes and estimates speed from a sliding window of timestamped totals. reset
 * seeds the window and advance only ever raises the count. snapshot merges the count into a stored
 * record and reports a rate only while that record is running.
 */
package com.elderex.client.update

import java.util.ArrayDeque
import kotlin.math.max

/** Keeps a short speed window over monotonic byte totals. */
class UpdateDownloadProgress(
    private val now: () -> Long,
) {
    private data class Sample(val time: Long, val bytes: Long)

    private val samples = ArrayDeque<Sample>()
    private var bytes = 0L

    @Synchronized
    fun reset(downloaded: Long) {
        bytes = downloaded
        samples.clear()
        samples.addLast(Sample(now(), bytes))
    }

    @Synchronized
    fun advance(downloaded: Long) {
        bytes = max(bytes, downloaded)
        sample()
    }

    @Synchronized
    fun snapshot(record: UpdateDownloadRecord): UpdateDownloadSnapshot {
        // While running, the in-memory count may be ahead of the record, so the larger value is
        // shown, clamped to 0..total.
        val running = record.status == UpdateDownloadStatus.RUNNING
        return UpdateDownloadSnapshot(
            status = record.status,
            downloaded = (if (running) max(bytes, record.downloadedBytes) else record.downloadedBytes)
                .coerceIn(0L, record.totalBytes),
            total = record.totalBytes,
            errorCode = record.errorCode,
            bytesPerSecond = if (running) sample() else null,
        )
    }

    private fun sample(): Long? {
        val at = now()
        // A repeated timestamp replaces the last sample. With only one sample there is no elapsed
        // time, so no rate is returned.
        if (samples.lastOrNull()?.time == at) {
            if (samples.size == 1) return null
            samples.removeLast()
        }
        samples.addLast(Sample(at, bytes))
        // Drops the oldest sample while the next one is already 3 s old, which keeps the first
        // sample at or just before the window start.
        while (samples.size > 1 && samples.elementAt(1).time <= at - WINDOW_MS) samples.removeFirst()
        val first = samples.first
        val elapsed = at - first.time
        // For example, 600,000 bytes over 1,200 ms gives 500,000 bytes per second, and anything
        // under 300 ms gives null.
        return if (elapsed < MIN_SAMPLE_MS) null
        else ((bytes - first.bytes).times(1_000L).div(elapsed)).coerceAtLeast(0L)
    }

    private companion object {
        const val WINDOW_MS = 3_000L
        const val MIN_SAMPLE_MS = 300L
    }
}

package com.elderex.client.data.downloads

import android.os.SystemClock
import com.elderex.client.domain.ArtifactDownloadDescriptor
import java.io.File
import java.io.FileOutputStream
import kotlin.jvm.internal.Ref
import kotlin.ranges.coerceAtLeast
import kotlin.ranges.coerceAtMost

/** Writes the next part of an artifact into the partial file and adapts the range size to the transfer speed. */
suspend fun ArtifactDownloadManager.transferArtifactRange(
    task: Ref.ObjectRef<ArtifactDownloadTask>, descriptor: Ref.ObjectRef<ArtifactDownloadDescriptor>,
    partial: File, rangeBytes: Ref.IntRef, notify: (ArtifactDownloadTask) -> Unit,
    id: String,
) {
    // Ownership is checked before any cached or fetched bytes reach the partial file.
    videoRanges.checkOwner(task.element.owner, task.element.deviceId)
    // The partial file's current length is the offset of the next part.
    val cached = videoRanges.cached(task.element.owner, task.element.remotePath, descriptor.element, partial.length())
    // Single-range artifacts skip batching, and rangeBytes stays unchanged on this path.
    if (descriptor.element.maxConcurrentRanges <= 1) {
        if (cached != null) {
            // Append the cached bytes and make sure they reach the disk.
            FileOutputStream(partial, true).use { stream ->
                stream.write(cached)
                stream.fd.sync()
            }
            return
        }
        var lastEmit = 0L
        rest.downloadArtifactRange(descriptor.element, partial, task.element.deviceId, task.element.owner) {
            // Progress is emitted at most once every 500 ms.
            if (System.currentTimeMillis() - lastEmit > 500) { lastEmit = System.currentTimeMillis(); notify(task.element.copy(downloaded = it)); publishProgress(id, it) }
        }
        return
    }
    val started = SystemClock.elapsedRealtime(); var lastEmit = 0L
    batches.append(descriptor.element, partial, task.element.deviceId, task.element.owner, task.element.remotePath, rangeBytes.element) {
        val now = SystemClock.elapsedRealtime(); if (now - lastEmit >= 500) { lastEmit = now; notify(task.element.copy(downloaded = it)); publishProgress(id, it) }
    }
    // Example: a 512 KiB range done in 1.2 s grows to 1 MiB if maxRangeBytes allows it. At 3.5 s
    // it halves, but never below the 256 KiB floor.
    val elapsed = SystemClock.elapsedRealtime() - started
    // Double the range after fast transfers, halve it after slow ones.
    rangeBytes.element = when { elapsed < 1500 -> (rangeBytes.element * 2).coerceAtMost(descriptor.element.maxRangeBytes.coerceAtMost(1_048_576)); elapsed > 3000 -> (rangeBytes.element / 2).coerceAtLeast(256 * 1024); else -> rangeBytes.element }
}

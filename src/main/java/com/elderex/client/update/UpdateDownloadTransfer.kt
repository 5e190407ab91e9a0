/*
 * Downloads an update file as parallel byte ranges into a partial file, then renames it to its
 * final target. run calls transfer and, after a SourceChangedException, resets the record and
 * tries once more. transfer checks the source with a HEAD request, then starts one coroutine per
 * segment; each fetches ranges through downloadRange and requestRange, flushes them and commits
 * the advanced segment. The positions array, the shared record and the throttle stamps are guarded
 * by progressLock. commit persists state after each finished range, while progress gets throttled
 * live snapshots.
 */
package com.elderex.client.update

import com.elderex.client.data.error.AppErrorCode
import java.io.File
import java.io.IOException
import java.io.RandomAccessFile
import java.nio.ByteBuffer
import java.nio.channels.FileChannel
import kotlin.coroutines.coroutineContext
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.withContext
import okhttp3.Call
import okhttp3.Request

/**
 * now yields milliseconds derived from System.nanoTime, so it is monotonic but not wall-clock
 * time. It only feeds the progress throttle.
 */
internal class UpdateDownloadTransfer(
    private val callFactory: (Request) -> Call,
    private val directory: File,
    private val commit: (UpdateDownloadRecord) -> Unit,
    private val progress: (UpdateDownloadRecord) -> Unit,
    private val now: () -> Long = { System.nanoTime() / 1_000_000L },
) {
    // Runs on Dispatchers.IO; any exception other than SourceChangedException propagates
    // unchanged.
    suspend fun run(record: UpdateDownloadRecord): UpdateDownloadRecord = withContext(Dispatchers.IO) {
        var current = record
        var attempt = 0
        var sourceChanged: SourceChangedException? = null
        // A changed source is restarted from scratch once; a second change gives up.
        while (true) {
            try {
                return@withContext transfer(current)
            } catch (caught: SourceChangedException) {
                sourceChanged = caught
                // On the first change 0 > 0 is false, so attempt becomes 1 and the record is
                // reset; on the second change 1 > 0 is true and the loop exits.
                if (attempt++ > 0) break
                current = reset(current)
            }
        }
        throw UpdateDownloadFailure(
            code = AppErrorCode.UPDATE_DOWNLOAD_FAILED,
            retryable = true,
            message = "update source changed twice",
            cause = sourceChanged,
        )
    }

    internal suspend fun transfer(input: UpdateDownloadRecord): UpdateDownloadRecord {
        val partial = updateDownloadPartial(directory, input.version)
        directory.mkdirs()
        // A missing partial file while the record claims downloaded bytes means the data on disk
        // is gone, so it is treated as a source change, which makes run reset.
        if (!partial.isFile) {
            if (input.downloadedBytes > 0L) throw SourceChangedException()
            partial.createNewFile()
        }
        // Sizing the file to totalBytes lets every segment write at absolute offsets, and it also
        // cuts off any longer leftover file.
        RandomAccessFile(partial, "rw").use { it.setLength(input.totalBytes) }

        val etag = readValidator(input)
        // The HEAD validator wins over the stored ETag, and the RUNNING state is committed before
        // any range is fetched.
        var record = input.copy(etag = etag ?: input.etag, status = UpdateDownloadStatus.RUNNING, errorCode = null)
        commit(record)

        // Per-segment live byte counts, seeded from the committed progress so a resumed download
        // reports its full total.
        val positions = record.segments.map { it.downloaded }.toLongArray()
        val progressLock = Any()
        var lastPublishedBytes = 0L
        var lastPublishedAtMs = 0L
        val segments = record.segments

        // Reports live progress, throttled unless forced.
        fun publish(force: Boolean = false) {
            val downloadedBytes = positions.sum()
            val stamp = now()
            // Example: with the last publish at 800 ms and now at 1000 ms, 200 < 300, so it
            // returns; a forced call skips both checks.
            if (!force && stamp - lastPublishedAtMs < PROGRESS_INTERVAL_MS) return
            if (downloadedBytes == lastPublishedBytes && !force) return
            lastPublishedBytes = downloadedBytes
            lastPublishedAtMs = stamp
            // Snapshots use live positions, so progress can show bytes that commit has not yet
            // recorded.
            val live = record.segments.mapIndexed { index, segment -> segment.copy(downloaded = positions[index]) }
            progress(record.copy(segments = live, status = UpdateDownloadStatus.RUNNING))
        }

        // If any segment fails, coroutineScope cancels its siblings and rethrows the failure.
        coroutineScope {
            segments.indices.map { segmentIndex ->
                async(Dispatchers.IO) {
                    var segment = segments[segmentIndex]
                    // Each coroutine opens its own channel, and all writes use explicit positions,
                    // so no file pointer is shared.
                    val channel = RandomAccessFile(partial, "rw").channel
                    try {
                        while (true) {
                            coroutineContext.ensureActive()
                            val range = segment.nextRange() ?: break
                            val received = downloadRange(
                                record = input.copy(etag = etag ?: input.etag),
                                range = range,
                                channel = channel,
                                onBytes = { live ->
                                    synchronized(progressLock) {
                                        // The live count is the segment's committed bytes plus
                                        // bytes of the current attempt. downloadRange sends 0
                                        // before each attempt, so a retry drops partial bytes from
                                        // the count.
                                        positions[segmentIndex] = segment.downloaded + live
                                        publish()
                                    }
                                },
                            )
                            coroutineContext.ensureActive()
                            // The data is flushed before the advanced segment is committed, so the
                            // persisted record does not get ahead of what reached the file.
                            channel.force(false)
                            coroutineContext.ensureActive()
                            segment = segment.advance(range, received)
                            // Each update rebuilds from the latest shared record under the lock,
                            // so concurrent segments do not overwrite each other's progress.
                            synchronized(progressLock) {
                                positions[segmentIndex] = segment.downloaded
                                val updated = record.segments.toMutableList().apply { this[segmentIndex] = segment }
                                record = record.copy(segments = updated)
                                commit(record)
                                publish(force = true)
                            }
                        }
                    } finally {
                        channel.close()
                    }
                }
            }.awaitAll()
        }
        coroutineContext.ensureActive()

        // The partial file is left in place, so a retry can resume from the committed segments.
        if (!record.complete) {
            throw UpdateDownloadFailure(
                code = AppErrorCode.UPDATE_DOWNLOAD_FAILED,
                retryable = true,
                message = "incomplete ranges",
            )
        }

        val target = updateDownloadTarget(directory, record.version)
        if (target.exists() && !target.delete()) {
            throw UpdateDownloadFailure(AppErrorCode.UPDATE_CLEANUP_FAILED, retryable = true, message = "cannot replace APK")
        }
        // File.delete and renameTo report failure by returning false rather than throwing, so both
        // results are checked.
        if (!partial.renameTo(target)) {
            throw UpdateDownloadFailure(AppErrorCode.UPDATE_CLEANUP_FAILED, retryable = true, message = "cannot finalize APK")
        }
        record = record.copy(status = UpdateDownloadStatus.COMPLETE, errorCode = null)
        commit(record)
        return record
    }

    // Servers that answer 405 or 501 to HEAD keep the stored ETag. Example: a stored "a" with a
    // header of "b" is a source change; a stored null with "b" adopts "b".
    private fun readValidator(record: UpdateDownloadRecord): String? {
        val request = Request.Builder().url(record.version.downloadUrl).head().build()
        callFactory(request).execute().use { response ->
            if (!response.isSuccessful) {
                if (response.code == 405 || response.code == 501) return record.etag
                throw failureFor(response.code, "HEAD")
            }
            // A Content-Length that differs from totalBytes means the file on the server is
            // different.
            response.header("Content-Length")?.toLongOrNull()?.let {
                if (it != record.totalBytes) throw SourceChangedException()
            }
            val validator = response.header("ETag")
            if (record.etag != null && validator != null && validator != record.etag) throw SourceChangedException()
            return validator ?: record.etag
        }
    }

    // Only IOException is retried. Source changes and download failures are rethrown at once.
    internal suspend fun downloadRange(
        record: UpdateDownloadRecord,
        range: LongRange,
        channel: FileChannel,
        onBytes: (Long) -> Unit,
    ): Long {
        var attempt = 0
        var lastIo: IOException? = null
        while (true) {
            onBytes(0L)
            try {
                return requestRange(record, range, channel, onBytes)
            } catch (exception: SourceChangedException) {
                throw exception
            } catch (exception: UpdateDownloadFailure) {
                throw exception
            } catch (exception: IOException) {
                // The check stops an IOException caused by cancellation from being retried.
                coroutineContext.ensureActive()
                lastIo = exception
                // Failures at attempt 0, 1 and 2 wait 500, 1000 and 1500 ms; the fourth failure
                // gives up.
                if (attempt++ >= MAX_CHUNK_ATTEMPTS) break
                delay(attempt * 500L)
            }
        }
        throw UpdateDownloadFailure(
            AppErrorCode.UPDATE_DOWNLOAD_FAILED,
            retryable = true,
            message = "range download failed",
            cause = lastIo,
        )
    }

    private suspend fun requestRange(
        record: UpdateDownloadRecord,
        range: LongRange,
        channel: FileChannel,
        onBytes: (Long) -> Unit,
    ): Long {
        // With If-Range, a server whose ETag no longer matches sends the full body with 200
        // instead of 206.
        val request = Request.Builder()
            .url(record.version.downloadUrl)
            .get()
            .header("Range", "bytes=${range.first}-${range.last}")
            .apply { record.etag?.let { header("If-Range", it) } }
            .build()
        callFactory(request).execute().use { response ->
            if (response.code == 200) throw SourceChangedException()
            if (response.code != 206) throw failureFor(response.code, "range")
            // LongRange is inclusive, so 0..65535 expects 65536 bytes.
            val expected = range.last - range.first + 1L
            val contentRange = response.header("Content-Range")
            // Example of the required header: "bytes 0-65535/1048576" for that range of a
            // 1048576-byte file.
            if (contentRange != "bytes ${range.first}-${range.last}/${record.totalBytes}") {
                throw UpdateDownloadFailure(AppErrorCode.UPDATE_DOWNLOAD_FAILED, retryable = true, message = "invalid content-range")
            }
            record.etag?.let { expectedEtag ->
                response.header("ETag")?.let { if (it != expectedEtag) throw SourceChangedException() }
            }

            var copied = 0L
            var offset = range.first
            val buffer = ByteBuffer.allocate(BUFFER_BYTES)
            response.body!!.byteStream().use { stream ->
                while (true) {
                    coroutineContext.ensureActive()
                    // It reads into the backing array; clear then limit(read) exposes exactly the
                    // bytes just read to the channel.
                    val read = stream.read(buffer.array())
                    if (read < 0) break
                    // Overshoot is checked before writing, so no byte lands beyond the range and
                    // into a neighbouring one.
                    if (copied + read > expected) {
                        throw UpdateDownloadFailure(AppErrorCode.UPDATE_DOWNLOAD_FAILED, retryable = true, message = "range overshoot")
                    }
                    buffer.clear().limit(read)
                    var position = offset
                    // A positional write may store fewer bytes than remain, so it loops until the
                    // buffer is drained.
                    while (buffer.hasRemaining()) {
                        val written = channel.write(buffer, position)
                        if (written <= 0) throw IOException("short write")
                        position += written
                    }
                    copied += read
                    offset += read
                    onBytes(copied)
                }
            }
            // A short body is an IOException, so downloadRange retries it, while an overshoot is a
            // failure that is not retried.
            if (copied != expected) {
                throw IOException("incomplete range $copied/$expected")
            }
            return copied
        }
    }

    private fun failureFor(code: Int, stage: String): UpdateDownloadFailure {
        // Timeouts, rate limits and any 5xx are retryable; for example, 404 gives a failure that
        // is not retryable.
        val retryable = code == 408 || code == 429 || code >= 500
        return UpdateDownloadFailure(
            code = AppErrorCode.UPDATE_DOWNLOAD_FAILED,
            retryable = retryable,
            message = "$stage rejected with HTTP $code",
        )
    }

    // The ETag is cleared so the next HEAD adopts the new validator, and the fresh segment plan is
    // committed before it is returned.
    internal fun reset(record: UpdateDownloadRecord): UpdateDownloadRecord {
        updateDownloadPartial(directory, record.version).delete()
        return record.copy(
            segments = planUpdateSegments(record.totalBytes),
            etag = null,
            status = UpdateDownloadStatus.WAITING,
            errorCode = null,
        ).also(commit)
    }

    private companion object {
        /**
         * This counts retries after the first request, so each range gets up to four requests.
         */
        const val MAX_CHUNK_ATTEMPTS = 3
        const val BUFFER_BYTES = 64 * 1024
        const val PROGRESS_INTERVAL_MS = 300L
    }
}

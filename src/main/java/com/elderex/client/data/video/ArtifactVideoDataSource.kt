/*
 * Streams a video source to Media3 in fixed-size blocks fetched through a repository. open
 * replaces the background scope, builds a read-ahead over it, checks ownership and clamps the
 * requested range to the source size. read checks ownership again, serves bytes from the last
 * loaded block or loads the block holding the position, then advances. Suspending calls run
 * through io, which blocks the caller on a job that close can cancel from another thread.
 */
package com.elderex.client.data.video

import android.net.Uri
import androidx.media3.common.C
import androidx.media3.datasource.BaseDataSource
import androidx.media3.datasource.DataSpec
import java.io.IOException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.runBlocking

class ArtifactVideoDataSource(
    private val repository: ArtifactRangeRepository,
    private val source: ArtifactRangeRepository.Source,
) : BaseDataSource(true) {
    @Volatile private var closed = true
    @Volatile private var request: Job? = null
    private var uri: Uri? = null
    private var position = 0L; private var remaining = 0L
    private var buffered: ByteArray? = null; private var bufferedStart = -1L; private var ahead: VideoReadAhead? = null
    @Volatile private var loader = CoroutineScope(SupervisorJob() + Dispatchers.IO); private var opened = false

    override fun open(dataSpec: DataSpec): Long {
        transferInitializing(dataSpec)
        // A cancelled scope cannot start new work, so each open replaces it, which also stops
        // read-ahead left from an earlier open.
        loader.cancel()
        loader = CoroutineScope(SupervisorJob() + Dispatchers.IO)
        buffered = null; bufferedStart = -1
        ahead = VideoReadAhead(loader, source.descriptor.maxConcurrentRanges, source.descriptor.maxRangeBytes, { start, blocks -> repository.read(source, start, blocks) }, permitsEarlyRefill = { source.permitsEarlyRefill })
        closed = false; io { repository.checkOwner(source.owner, source.deviceId) }
        if (dataSpec.position > source.size) throw IOException("video position outside source")
        position = dataSpec.position; val available = source.size - position
        // For a size of 1000 and position 400, an unset length gives 600 and a length of 100 gives
        // 100.
        remaining = if (dataSpec.length == C.LENGTH_UNSET.toLong()) available else minOf(available, dataSpec.length)
        uri = dataSpec.uri; opened = true; transferStarted(dataSpec)
        return remaining
    }

    override fun read(buffer: ByteArray, offset: Int, length: Int): Int {
        if (length == 0) return 0
        if (remaining == 0L) return C.RESULT_END_OF_INPUT
        val blockStart = position / ArtifactRangeCache.BLOCK_BYTES * ArtifactRangeCache.BLOCK_BYTES
        val block = io {
            repository.checkOwner(source.owner, source.deviceId)
            // Reuse the buffered block while it still covers the current position.
            buffered?.takeIf { position >= bufferedStart && position < bufferedStart + it.size }?.let { return@io it }
            requireNotNull(ahead).load(blockStart, position + remaining).also { buffered = it; bufferedStart = blockStart }
        }
        val blockOffset = (position - bufferedStart).toInt()
        // The smallest of the caller's length, the bytes left and the rest of the block, so one
        // call never crosses a block end.
        val count = minOf(length.toLong(), remaining, (block.size - blockOffset).toLong()).toInt()
        block.copyInto(buffer, offset, blockOffset, blockOffset + count)
        position += count; remaining -= count; source.playbackPosition = position; bytesTransferred(count)
        return count
    }

    /**
     * The job is a child of loader and is published in request, so close can cancel a blocked
     * call; any failure, cancellation included, surfaces as IOException.
     */
    private fun <T> io(block: suspend () -> T): T {
        val call = Job(loader.coroutineContext[Job]); request = call
        if (closed) call.cancel()
        return try { runBlocking(call + Dispatchers.IO) { block() } }
        catch (error: Exception) { throw IOException("video range read failed", error) }
        finally { call.complete(); request = null }
    }

    override fun getUri(): Uri? = uri

    override fun close() {
        closed = true; request?.cancel(); loader.cancel(); ahead = null; uri = null; buffered = null; bufferedStart = -1
        if (opened) { opened = false; transferEnded() }
    }
}

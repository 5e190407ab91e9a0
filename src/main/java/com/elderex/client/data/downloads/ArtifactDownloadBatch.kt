/*
 * Appends the next window of an artifact to a partly written file, starting at the file's current
 * length. The window is split into pieces, each served from the ranges cache or fetched through
 * rest. Uncached pieces download concurrently under a semaphore, with summed progress reported.
 * Ownership is checked before planning and again before anything is written.
 */
package com.elderex.client.data.downloads

import com.elderex.client.data.network.HermesRestApi
import com.elderex.client.data.video.ArtifactRangeRepository
import com.elderex.client.domain.ArtifactDownloadDescriptor
import java.io.File
import java.io.FileOutputStream
import kotlin.math.min
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.sync.Semaphore
import kotlinx.coroutines.sync.withPermit

class ArtifactDownloadBatch(
  private val rest: HermesRestApi,
  private val ranges: ArtifactRangeRepository
) {
  /**
   * A null cached value means the range must be fetched.
   */
  private data class Piece(val start: Long, val count: Int, val cached: ByteArray?)

  suspend fun append(
    descriptor: ArtifactDownloadDescriptor,
    file: File,
    device: String?,
    owner: String,
    path: String,
    rangeBytes: Int = 262144,
    progress: (Long) -> Unit
  ) = coroutineScope {
    ranges.checkOwner(owner, device)
    val start = file.length()
    /**
     * Example: rangeBytes 262144 with maxRangeBytes 131072 gives 131072, then it is clamped up to
     * 262144.
     */
    val chunk = min(rangeBytes, descriptor.maxRangeBytes)
      .coerceIn(262144, 1048576)
    val parallel = descriptor.maxConcurrentRanges.coerceIn(1, 4)
    /**
     * The window never runs past sizeBytes.
     */
    val end = minOf(descriptor.sizeBytes, start + chunk.toLong() * parallel)
    val pieces = mutableListOf<Piece>()
    var offset = start
    while (offset < end) {
      val cached = ranges.cached(owner, path, descriptor, offset)
      if (cached != null) {
        pieces += Piece(offset, cached.size, cached)
        offset += cached.size
        continue
      }
      // Merge consecutive uncached ranges into one piece of at most chunk bytes.
      val miss = offset
      // A miss grows in 256 KiB steps so each boundary is checked against the cache.
      offset = minOf(end, offset + 262144L)
      while (offset < end && offset - miss < chunk &&
        ranges.cached(owner, path, descriptor, offset) == null) {
        offset = minOf(end, minOf(miss + chunk, offset + 262144L))
      }
      pieces += Piece(miss, (offset - miss).toInt(), null)
    }
    val gate = Semaphore(parallel)
    val lock = Any()
    /**
     * done holds each piece's byte count, so progress is the file's start length plus all pieces
     * so far.
     */
    val done = LongArray(pieces.size)
    fun report(index: Int, value: Long) = synchronized(lock) {
      done[index] = value
      progress(done.sum() + start)
    }
    val bytes = pieces.mapIndexed { index, piece -> async {
      (piece.cached ?: gate.withPermit {
        rest.readArtifactRangeWithProgress(
          descriptor, piece.start, piece.count, device, owner
        ) { report(index, it) }
      }).also {
        // A short read fails the scope and cancels the other fetches before any write.
        if (it.size != piece.count) error("incomplete artifact batch")
        report(index, it.size.toLong())
      }
    } }.awaitAll()
    ensureActive()
    ranges.checkOwner(owner, device)
    FileOutputStream(file, true).use { out ->
      bytes.forEach(out::write)
      out.fd.sync()
    }
  }
}

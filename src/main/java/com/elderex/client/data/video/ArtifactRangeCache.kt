/*
 * Stores byte ranges of video artifacts as fixed-size block files on disk, and keeps an in-memory
 * index ordered by recent use that drives eviction. Most public methods synchronize on the
 * instance and first call ensureIndex, which rebuilds the index from the directory on first use or
 * after the directory vanishes. Writes go through a temporary .part file that is renamed into
 * place, and reads check the stored length and SHA-256 digest. Eviction skips the recent blocks of
 * keys held open through protect, and every state change ends in publish.
 */
package com.elderex.client.data.video

import java.io.DataInputStream
import java.io.DataOutputStream
import java.io.File
import java.io.IOException
import java.security.MessageDigest
import java.util.UUID
import kotlinx.coroutines.flow.MutableStateFlow

class ArtifactRangeCache(
  private val directory: File,
  maxBytes: Long = VideoCacheCapacity.DEFAULT.bytes,
  trimToBytes: Long = maxBytes * 5 / 6,
  private val clock: () -> Long = { System.currentTimeMillis() },
  private val freeBytes: () -> Long = { directory.usableSpace },
  private val lowSpaceBytes: Long = 1024L * 1024L * 1024L,
  private val resumeSpaceBytes: Long = 1536L * 1024L * 1024L,
  private val loadCapacity: (() -> VideoCacheCapacity?)? = null,
  private val changed: (VideoCacheStats) -> Unit = {},
) {
  // Bumped only when the stats snapshot or the epoch differs from the last published pair.
  internal val revision = MutableStateFlow(0L)

  // Iteration order is least recently used first, because read and write remove an entry and
  // re-insert it at the tail, and evictTo walks from the head.
  private val entries = LinkedHashMap<String, Entry>()
  // Open protect handles counted per key.
  private val active = mutableMapOf<String, Int>()
  // For each protected key, the names of its most recently used blocks, capped at HOT_BLOCKS.
  // Expiry and eviction skip these.
  private val hot = mutableMapOf<String, LinkedHashSet<String>>()
  // Raised at the start of clear and again when clearing finishes, so writeBlocks calls given an
  // older expectedGeneration are dropped.
  private var epoch = 0L
  private var bytes = 0L
  private var indexed = false
  private var clearing = false
  private var lowSpace = false
  // MIN_VALUE forces the first maintain to run the expiry pass.
  private var lastMaintenance = Long.MIN_VALUE
  private var published: Pair<VideoCacheStats, Long>? = null
  private var maxBytes = maxBytes
  private var trimToBytes = trimToBytes.coerceIn(0L, maxBytes)
  internal var directoryScans = 0
    private set

  @Synchronized fun generation(): Long = epoch

  @Synchronized internal fun status(): VideoCacheStats = ensureIndex().let { snapshot() }

  // Closing the handle twice has no effect. When the last handle for a key closes, its hot set is
  // dropped, so those blocks become evictable again.
  @Synchronized fun protect(key: String): AutoCloseable {
    require(KEY.matches(key))
    active[key] = (active[key] ?: 0) + 1
    var closed = false
    return AutoCloseable {
      synchronized(this) {
        if (closed) return@synchronized
        closed = true
        val left = active.getValue(key) - 1
        if (left == 0) { active.remove(key); hot.remove(key) } else active[key] = left
      }
    }
  }

  // Returns null when the block is not indexed or fails any check. On an IOException the block
  // file is also deleted. The file must be exactly expected + HEADER bytes long.
  @Synchronized fun read(key: String, start: Long, expected: Int, markHot: Boolean = true): ByteArray? {
    ensureIndex()
    val file = block(key, start)
    entries[file.name] ?: return null
    return runCatching {
      if (file.length() != expected + HEADER) {
        throw IOException("invalid cached length")
      }
      DataInputStream(file.inputStream()).use { stream ->
        if (stream.readInt() != expected) {
          throw IOException("invalid cached length")
        }
        val storedDigest = ByteArray(32)
        stream.readFully(storedDigest)
        val data = ByteArray(expected)
        stream.readFully(data)
        if (!MessageDigest.isEqual(storedDigest, hash(data))) {
          throw IOException("invalid cached digest")
        }
        data
      }
    }.onSuccess {
      entries[file.name]?.verified = true
      // Removing and re-inserting moves the entry to the tail of the recency order.
      val updated = entries.remove(file.name)!!
      updated.usedAt = clock()
      file.setLastModified(updated.usedAt)
      entries[file.name] = updated
      if (markHot) rememberHot(key, file.name)
    }.getOrElse {
      // Only IOExceptions mean a bad block. Other failures propagate.
      if (it !is IOException) throw it
      remove(file.name)
      publish()
      null
    }
  }

  @Synchronized fun write(key: String, start: Long, data: ByteArray) {
    writeBlocks(key, sequenceOf(start to data))
  }

  // Each block must be non-empty, at most BLOCK_BYTES long and aligned: start 524288 passes, start
  // 1000 throws. A failed require still publishes, and the blocks committed before it stay.
  @Synchronized fun writeBlocks(
    key: String,
    blocks: Sequence<Pair<Long, ByteArray>>,
    expectedGeneration: Long? = null,
    preserveSource: Boolean = false,
  ) {
    ensureIndex()
    if (expectedGeneration != null && expectedGeneration != epoch) return
    maintain()
    if (clearing || !storageAvailable()) {
      publish()
      return
    }
    try {
      blocks.forEach { (start, data) ->
        require(data.isNotEmpty() && data.size <= BLOCK_BYTES && start >= 0 && start % BLOCK_BYTES == 0L)
        val file = block(key, start)
        // Skipped silently if a clear began, the block cannot fit in the whole cache, or space is
        // low.
        if (clearing || data.size + HEADER > maxBytes || !storageAvailable()) return@forEach
        val previous = entries[file.name]?.size ?: 0L
        // Rewriting a 136-byte file (100-byte payload) with 200 bytes adds 100, not 236.
        val additional = data.size + HEADER - previous
        if (bytes + additional > maxBytes) {
          // Evicts below trimToBytes by the incoming size, so the write leaves headroom.
          // preserveSource spares this key's own blocks.
          evictTo((trimToBytes - additional).coerceAtLeast(0), preserveKey = if (preserveSource) key else null)
        }
        // Re-checked because eviction can stop short when blocks are protected or cannot be
        // deleted.
        if (bytes + data.size + HEADER - (entries[file.name]?.size ?: 0L) > maxBytes) return@forEach
        val temporary = File(directory, "${UUID.randomUUID()}.part")
        try {
          DataOutputStream(temporary.outputStream()).use {
            it.writeInt(data.size)
            it.write(hash(data))
            it.write(data)
            it.flush()
          }
          // On failure the IOException passes through both finally blocks: the temporary file is
          // deleted and publish still runs.
          if (!temporary.renameTo(file)) throw IOException("cache commit failed")
          entries.remove(file.name)?.let { removed -> bytes -= removed.size }
          entries[file.name] = Entry(
            file = file,
            size = HEADER + data.size,
            usedAt = clock(),
            verified = true,
          ).also { it.file.setLastModified(it.usedAt) }
          bytes += HEADER + data.size
          if (!preserveSource) rememberHot(key, file.name)
        } finally {
          // After a successful rename there is no temporary file left, so this only removes
          // partial output.
          temporary.delete()
        }
      }
    } finally {
      publish()
    }
  }

  // Counts aligned blocks inside [0, size) whose file length matches. For size 600000, the starts
  // are 0, 262144 and 524288, and the last block expects 75712 bytes. Blocks never verified since
  // scan are re-read, at most four per call. Past that budget, or on a failed read, they are left
  // out of the result.
  @Synchronized internal fun coverage(key: String, size: Long): VideoCacheCoverage {
    ensureIndex()
    val starts = sortedSetOf<Long>()
    var cached = 0L
    var budget = 4
    entries.keys.filter { it.startsWith("$key-") }.forEach { name ->
      val start = name.substringAfter('-').substringBefore('.').toLongOrNull() ?: return@forEach
      if (start !in 0 until size || start % BLOCK_BYTES != 0L) return@forEach
      val expected = minOf(BLOCK_BYTES.toLong(), size - start).toInt()
      val entry = entries[name] ?: return@forEach
      if (entry.file.length() != HEADER + expected.toLong()) {
        remove(name)
        return@forEach
      }
      if (!entry.verified) {
        if (budget <= 0 || read(key, start, expected, markHot = false) == null) { budget -= 1; return@forEach }
        budget -= 1
      }
      starts += start
      cached += expected
    }
    return VideoCacheCoverage(cached, size, starts)
  }

  // Rescans the directory even when the index is already built.
  @Synchronized fun refresh(): VideoCacheStats = ensureIndex().let { scan(); maintain(force = true); snapshot() }

  // Throws if a forced maintain cannot get under the new limit, for example because of hot blocks.
  // A later index rebuild reloads limits from loadCapacity when it is set.
  @Synchronized
  @Throws(IOException::class)
  fun capacity(value: VideoCacheCapacity) {
    ensureIndex()
    maxBytes = value.bytes
    trimToBytes = value.trimTo
    maintain(force = true)
    if (bytes > maxBytes) throw IOException("cache capacity cleanup incomplete")
  }

  // The cache stays in clearing state while any protect handle is open. Later maintain calls
  // finish the clear.
  @Synchronized fun clear(): VideoCacheStats {
    ensureIndex()
    epoch += 1
    clearing = true
    maintain(force = true)
    return snapshot()
  }

  @Synchronized fun maintain(force: Boolean = false) {
    ensureIndex()
    val now = clock()
    if (clearing) {
      // With no open handles the hot sets are empty, so only failed deletes can leave entries
      // behind.
      evictTo(0)
      if (active.isEmpty()) {
        clearing = false
        epoch += 1
        if (entries.isNotEmpty()) throw IOException("cache cleanup incomplete")
      }
    }
    // now < lastMaintenance covers a clock that moved backwards.
    if (force || lastMaintenance == Long.MIN_VALUE || now < lastMaintenance || now - lastMaintenance >= DAY) {
      lastMaintenance = now
      val expired = now - 30L * DAY
      entries.filterValues { it.usedAt < expired }.keys.toList().forEach { if (!isProtected(it)) remove(it) }
    }
    // Trims down to trimToBytes rather than maxBytes, leaving room for later writes.
    if (bytes > maxBytes) evictTo(trimToBytes)
    storageAvailable()
    publish()
  }

  private fun ensureIndex() {
    if (indexed && directory.isDirectory) return
    indexed = false
    if (!directory.isDirectory && !directory.mkdirs()) throw IOException("cache directory unavailable")
    loadCapacity?.invoke()?.let {
      maxBytes = it.bytes
      trimToBytes = it.trimTo
    }
    scan()
    // Set before maintain, which calls ensureIndex again and must return early.
    indexed = true
    maintain(force = true)
  }

  private fun scan() {
    directoryScans += 1
    val files = directory.listFiles() ?: throw IOException("cache directory unreadable")
    val now = clock()
    // Leftover temporary files older than a minute are removed.
    files.filter { it.name.endsWith(".part") && it.lastModified() < now - 60_000 }.forEach { it.delete() }
    entries.clear()
    bytes = 0
    // Sorted oldest first to rebuild the recency order from modification times. Entries load
    // unverified.
    files.filter { BLOCK_NAME.matches(it.name) && it.isFile }
      .sortedBy { it.lastModified() }
      .forEach { file ->
        val entry = Entry(file, file.length(), file.lastModified().coerceAtMost(now))
        entries[file.name] = entry
        bytes += entry.size
      }
  }

  private fun storageAvailable(): Boolean {
    var free = freeBytes()
    // Hysteresis: low-space mode starts below lowSpaceBytes and ends only at resumeSpaceBytes.
    // With 0.8 GiB free, 2 GiB cached and the defaults, the eviction target is 2 − 0.7 = 1.3 GiB.
    if (free < lowSpaceBytes || (lowSpace && free < resumeSpaceBytes)) {
      lowSpace = true
      evictTo((bytes - (resumeSpaceBytes - free).coerceAtLeast(0)).coerceAtLeast(0))
      free = freeBytes()
    }
    if (lowSpace && free >= resumeSpaceBytes) lowSpace = false
    return !lowSpace
  }

  private fun rememberHot(key: String, name: String) {
    // Only keys with an open protect handle track hot blocks.
    if (key !in active) return
    hot.getOrPut(key) { linkedSetOf() }.apply {
      remove(name)
      add(name)
      while (size > HOT_BLOCKS) remove(first())
    }
  }

  // The key is the part of the file name before '-'.
  private fun isProtected(name: String): Boolean =
    hot[name.substringBefore('-')]?.contains(name) == true

  private fun evictTo(wanted: Long, preserveKey: String? = null) {
    val iterator = entries.keys.iterator()
    // A wanted value of 0 means evict everything evictable. Files whose delete fails stay indexed
    // and counted.
    while (iterator.hasNext() && (wanted == 0L || bytes > wanted)) {
      val name = iterator.next()
      if (isProtected(name) || preserveKey != null && name.startsWith("$preserveKey-")) continue
      val entry = entries.getValue(name)
      if (!entry.file.exists() || entry.file.delete()) {
        iterator.remove()
        bytes -= entry.size
      }
    }
  }

  private fun remove(name: String) {
    val entry = entries[name] ?: return
    if (!entry.file.exists() || entry.file.delete()) {
      entries.remove(name)
      bytes -= entry.size
    }
  }

  private fun snapshot() = VideoCacheStats(indexed, bytes, maxBytes, lowSpace, clearing)
  private fun publish() {
    val value = snapshot() to epoch
    if (published != value) {
      published = value
      revision.value += 1
    }
    // changed runs on every publish, even when nothing changed.
    changed(value.first)
  }

  private fun block(key: String, start: Long): File {
    require(KEY.matches(key) && start >= 0)
    return File(directory, "$key-$start.block")
  }

  private data class Entry(val file: File, val size: Long, var usedAt: Long, var verified: Boolean = false)

  companion object {
    const val BLOCK_BYTES = 256 * 1024
    private val KEY = Regex("[a-f0-9]{64}")
    private val BLOCK_NAME = Regex("[a-f0-9]{64}-[0-9]+\\.block")
    // Block file header: payload length (4 bytes) followed by its SHA-256 digest (32 bytes).
    private const val HEADER = 36L
    private const val HOT_BLOCKS = 64
    private const val DAY = 24L * 60 * 60 * 1000

    /**
     * Fields are joined with NUL separators and hashed to 64 hex characters, the form KEY accepts.
     */
    fun identity(owner: String, path: String, etag: String, size: Long): String =
      hash("$owner\u0000$path\u0000$etag\u0000$size".toByteArray())
        .joinToString("") { "%02x".format(it) }

    private fun hash(data: ByteArray): ByteArray =
      MessageDigest.getInstance("SHA-256").digest(data)
  }
}

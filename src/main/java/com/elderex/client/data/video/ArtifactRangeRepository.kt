/*
 * Serves byte ranges of remote video artifacts, using a block-aligned disk cache first and falling
 * back to HermesRestApi range downloads. A caller first turns a ChatFile into a Source with
 * prepare, then calls read, which answers from the cache when it can and otherwise passes the work
 * through the arbiter's playback path to readBlocks. readBlocks fetches each run of missing blocks
 * and writes it back to the cache. Fetches share the Source's semaphore and mutex: after an expiry
 * error the descriptor is renewed while every slot is held, then the fetch is retried once. The
 * owner key is checked again around each step, so bytes never outlive a change of owner.
 */
package com.elderex.client.data.video

import android.content.Context
import android.content.SharedPreferences
import com.elderex.client.data.network.HermesApiException
import com.elderex.client.data.network.HermesRestApi
import com.elderex.client.domain.ArtifactDownloadDescriptor
import com.elderex.client.domain.ChatFile
import dagger.hilt.android.qualifiers.ApplicationContext
import java.io.File
import java.io.IOException
import java.io.RandomAccessFile
import java.util.Locale
import java.util.concurrent.atomic.AtomicBoolean
import javax.inject.Inject
import javax.inject.Singleton
import kotlin.math.min
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.Semaphore
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.sync.withPermit
import kotlinx.coroutines.withContext

/**
 * One instance per app, holding the cache and a stats StateFlow that the cache updates through its
 * changed callback.
 */
@Singleton
class ArtifactRangeRepository constructor(
    @ApplicationContext context: Context,
    private val rest: HermesRestApi,
    cacheOverride: ArtifactRangeCache?,
) {
    /**
     * Dependency-injection entry point that builds the default cache; the primary constructor lets
     * a caller supply its own cache instead.
     */
    @Inject constructor(@ApplicationContext context: Context, rest: HermesRestApi) :
        this(context, rest, cacheOverride = null)
    val arbiter = ArtifactTransferArbiter()
    private val preferences: SharedPreferences by lazy {
        context.getSharedPreferences("video_cache_preferences", Context.MODE_PRIVATE)
    }
    private val _cacheState = MutableStateFlow(VideoCacheStats())
    val cacheState: StateFlow<VideoCacheStats> = _cacheState
    /**
     * The capacity is read each time the cache asks for it, using 3 when the preference read
     * throws, and every stats change is pushed into _cacheState.
     */
    internal val cache = cacheOverride ?: ArtifactRangeCache(
        directory = File(context.cacheDir, "video-ranges"),
        loadCapacity = {
            VideoCacheCapacity.from(runCatching { preferences.getInt(CapacityKey, 3) }.getOrDefault(3))
        },
        changed = { _cacheState.value = it },
    )
    /**
     * The SupervisorJob keeps one failed background maintenance from cancelling the others
     * launched here.
     */
    private val cleanupScope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    suspend fun maintainCache(): Unit = withContext(Dispatchers.IO) { cache.maintain() }
    suspend fun refreshCache(): VideoCacheStats = withContext(Dispatchers.IO) { cache.refresh() }
    suspend fun clearCache(): VideoCacheStats = withContext(Dispatchers.IO) { cache.clear() }

    /**
     * Uses commit rather than apply so a failed write throws before the live cache capacity
     * changes, keeping the stored and active values equal.
     */
    suspend fun setCacheCapacity(value: VideoCacheCapacity): Unit = withContext(Dispatchers.IO) {
        if (!preferences.edit().putInt(CapacityKey, value.gib).commit()) {
            throw IOException("cache preference write failed")
        }
        cache.capacity(value)
    }

    /**
     * The key combines owner, path, etag and size, so a changed artifact gets a new cache
     * identity. parallel clamps maxConcurrentRanges into 1..4 (10 becomes 4, 0 becomes 1) and
     * sizes the slots semaphore. descriptor can be replaced on renewal while key stays the same.
     */
    class Source internal constructor(val owner: String, val deviceId: String?, val path: String, descriptor: ArtifactDownloadDescriptor) {
        val key: String = ArtifactRangeCache.identity(owner, path, descriptor.etag, descriptor.sizeBytes)
        internal val parallel = descriptor.maxConcurrentRanges.coerceIn(1, 4)
        internal val slots = Semaphore(parallel)
        internal val renewal = Mutex()
        @Volatile internal var descriptor = descriptor
        @Volatile internal var permitsEarlyRefill: Boolean = false
        internal val networkSpeed = VideoNetworkSpeedMeter()
        @Volatile internal var playbackPosition: Long = 0L
        val size: Long get() = descriptor.sizeBytes
    }

    /**
     * Joins an arbiter playback lease with cache protection for the key. The AtomicBoolean makes
     * close idempotent, so a second close does nothing. After release, if the cache is loaded,
     * maintenance runs in the background and its errors are dropped.
     */
    fun playbackLease(source: Source): AutoCloseable {
        val transfer = arbiter.playbackLease(source.owner)
        val protection = cache.protect(source.key)
        val released = AtomicBoolean()
        return AutoCloseable {
            if (released.compareAndSet(false, true)) {
                protection.close()
                transfer.close()
                if (cacheState.value.loaded) cleanupScope.launch {
                    runCatching { maintainCache() }
                }
            }
        }
    }

    /**
     * An IOException from maintenance is ignored, but other exceptions propagate. A missing owner
     * key gives 401 and a missing remote path gives 404.
     */
    suspend fun prepare(file: ChatFile, deviceId: String): Source {
        withContext(Dispatchers.IO) {
            try {
                cache.maintain()
            } catch (e: IOException) {
                // Maintenance failures do not block preparing the source.
            }
        }
        val owner = rest.artifactOwnerKey(deviceId) ?: throw HermesApiException(401, "video owner unavailable")
        val reference = file.remotePath ?: throw HermesApiException(404, "video reference unavailable")
        return Source(owner, deviceId, reference, rest.prepareArtifactDownload(reference, deviceId, owner))
    }
    /**
     * A null current key also counts as a change, because it differs from the non-null owner.
     */
    suspend fun checkOwner(owner: String, deviceId: String?) {
        val current = rest.artifactOwnerKey(deviceId)
        if (current != owner) throw HermesApiException(401, "video owner changed", errorCode = "HR-AUTH-001")
    }

    /**
     * The result starts at the block boundary, not at position. With block size B, position 2.5B
     * and blocks 2 give start 2B; if size is 3.2B, requested is min(2B, 1.2B) = 1.2B. The fast
     * path copies consecutive cached blocks and stops at the first miss. Only a complete hit skips
     * the arbiter, and in that case the owner is checked again before returning.
     */
    suspend fun read(source: Source, position: Long, blocks: Int = 1): ByteArray {
        checkOwner(source.owner, source.deviceId)
        require(position in 0 until source.size)
        val maximumBlocks = (source.descriptor.maxRangeBytes / BlockBytes).coerceIn(1, 4)
        require(blocks in 1..maximumBlocks)
        val start = (position / BlockBytes) * BlockBytes
        val requested = min(blocks.toLong() * BlockBytes, source.size - start).toInt()
        val fastHit = ByteArray(requested)
        var fastCopied = 0
        while (fastCopied < requested) {
            val block = cachedBlock(source.key, start + fastCopied, min(BlockBytes, requested - fastCopied)) ?: break
            block.copyInto(fastHit, fastCopied)
            fastCopied += block.size
        }
        if (fastCopied == requested) {
            currentCoroutineContext().ensureActive()
            checkOwner(source.owner, source.deviceId)
            return fastHit
        }
        // On a partial hit the whole range is read again through readBlocks, including the blocks
        // already found.
        return arbiter.playback(source.owner) { readBlocks(source, position, blocks) }
    }

    /**
     * A non-null precacheGeneration marks a precache call. In that case lookups do not mark blocks
     * hot, writes pass preserveSource, and cache write failures are rethrown. Otherwise the
     * current cache generation is taken once at the start and given to every write.
     */
    internal suspend fun readBlocks(
        source: Source,
        position: Long,
        blocks: Int = 1,
        precacheGeneration: Long? = null,
    ): ByteArray {
        checkOwner(source.owner, source.deviceId)
        val generation = precacheGeneration ?: cache.generation()
        require(position in 0 until source.size)
        val start = (position / BlockBytes) * BlockBytes
        val maximumBlocks = (source.descriptor.maxRangeBytes / BlockBytes).coerceIn(1, 4)
        require(blocks in 1..maximumBlocks)
        val requested = min(blocks.toLong() * BlockBytes, source.size - start).toInt()
        return coroutineScope {
            checkOwner(source.owner, source.deviceId)
            var copied = 0
            val result = ByteArray(requested)
            while (copied < requested) {
                currentCoroutineContext().ensureActive()
                val blockStart = start + copied
                val knownBlock = cachedBlock(
                    source.key,
                    blockStart,
                    min(BlockBytes, requested - copied),
                    markHot = precacheGeneration == null,
                )
                if (knownBlock != null) {
                    knownBlock.copyInto(result, copied)
                    copied += knownBlock.size
                    continue
                }
                // Extend the fetch over the following blocks that are not cached either.
                var fetchLength = min(BlockBytes, requested - copied)
                // Grows the fetch over the following missing blocks. For example, if block 0 is
                // cached, blocks 1 and 2 are missing and block 3 is cached, one request covers
                // blocks 1 and 2, and the next pass takes block 3 from the cache.
                while (
                    copied + fetchLength < requested &&
                    cachedBlock(
                        source.key,
                        blockStart + fetchLength,
                        min(BlockBytes, requested - copied - fetchLength),
                        markHot = precacheGeneration == null,
                    ) == null
                ) {
                    fetchLength += min(BlockBytes, requested - copied - fetchLength)
                }
                val bytes = fetch(source, blockStart, fetchLength)
                // A short body is rejected so that result is never left with zero-filled gaps.
                if (bytes.size != fetchLength) {
                    throw IllegalStateException("incomplete video range")
                }
                // Cancellation and owner are checked before storing, so bytes fetched while the
                // owner changed are neither cached nor returned.
                currentCoroutineContext().ensureActive()
                checkOwner(source.owner, source.deviceId)
                // Lazily splits the fetched bytes into block-sized copies keyed by absolute
                // offset; the last one is shorter when the file ends inside it.
                val blocksToStore = sequence {
                    var offset = 0
                    while (offset < bytes.size) {
                        val storedLength = min(BlockBytes, bytes.size - offset)
                        yield(
                            blockStart + offset to bytes.copyOfRange(offset, offset + storedLength),
                        )
                        offset += storedLength
                    }
                }
                // For playback a failed cache write still returns the fetched bytes; precache
                // propagates the failure.
                try {
                    cache.writeBlocks(source.key, blocksToStore, generation, preserveSource = precacheGeneration != null)
                } catch (error: IOException) {
                    if (precacheGeneration != null) throw error
                }
                bytes.copyInto(result, copied)
                copied += bytes.size
            }
            currentCoroutineContext().ensureActive()
            checkOwner(source.owner, source.deviceId)
            result
        }
    }

    /**
     * runMutex serializes precache runs of one session, and the run itself executes on the IO
     * dispatcher.
     */
    internal suspend fun precache(source: Source, session: VideoPrecacheSession, mayFill: () -> Boolean) {
        session.runMutex.withLock {
            withContext(Dispatchers.IO) {
                ArtifactRangePrecacheRun(session, source, this@ArtifactRangeRepository, mayFill).run()
            }
        }
    }

    /**
     * Each attempt takes a slot, records the descriptor it used in attempted, and feeds progress
     * to the sample and the speed meter; permitsEarlyRefill is set only after a successful
     * transfer.
     */
    private suspend fun fetch(source: Source, start: Long, count: Int): ByteArray {
        var attempted = source.descriptor
        suspend fun once(): ByteArray {
            source.slots.withPermit {
                checkOwner(source.owner, source.deviceId)
                attempted = source.descriptor
                val sample = VideoTransferSample()
                return source.networkSpeed.request().use { speed ->
                    val bytes = rest.readArtifactRangeWithProgress(
                        attempted,
                        start,
                        count,
                        source.deviceId,
                        source.owner,
                    ) { total ->
                        sample.received(total)
                        speed.received(total)
                    }
                    source.permitsEarlyRefill = sample.permitsEarlyRefill()
                    bytes
                }
            }
        }
        return try {
            once()
        } catch (error: Exception) {
            // Any failure clears permitsEarlyRefill. ensureActive rethrows cancellation, and only
            // HR-FILE-015 or an IOException is treated as an expired descriptor worth a single
            // retry.
            source.permitsEarlyRefill = false
            currentCoroutineContext().ensureActive()
            val expired = (error as? HermesApiException)
                ?.errorCode == "HR-FILE-015" || error is IOException
            if (!expired) throw error
            // Taking all parallel permits waits for in-flight fetches to finish and blocks new
            // ones. The acquired list counts the permits taken, so finally releases exactly that
            // many even if acquire is cancelled partway.
            source.renewal.withLock {
                // Hold every transfer slot while the descriptor is renewed.
                val acquired = mutableListOf<Unit>()
                try {
                    repeat(source.parallel) {
                        source.slots.acquire()
                        acquired += Unit
                    }
                    checkOwner(source.owner, source.deviceId)
                    // If another caller has already renewed the descriptor, it is no longer the
                    // attempted instance and the request is skipped. A replacement with a
                    // different etag or size throws 412 HR-FILE-011, because the cache key depends
                    // on both.
                    if (source.descriptor === attempted) {
                        val replacement = rest.prepareArtifactDownload(source.path, source.deviceId, source.owner)
                        if (replacement.etag != attempted.etag || replacement.sizeBytes != attempted.sizeBytes) {
                            throw HermesApiException(412, "video source changed", errorCode = "HR-FILE-011")
                        }
                        source.descriptor = replacement
                    }
                } finally {
                    repeat(acquired.size) { source.slots.release() }
                }
            }
            // Retries once with the current descriptor, and a second failure propagates.
            once()
        }
    }

    /**
     * An unaligned position returns null. At a block boundary the count is clamped to the
     * remaining size, so the final block can be short.
     */
    fun cached(owner: String, path: String, descriptor: ArtifactDownloadDescriptor, position: Long): ByteArray? {
        if (position % BlockBytes != 0L) return null
        val count = min(BlockBytes.toLong(), descriptor.sizeBytes - position).toInt()
        return cachedBlock(
            ArtifactRangeCache.identity(owner, path, descriptor.etag, descriptor.sizeBytes),
            position,
            count,
        )
    }

    /**
     * An IOException from the cache counts as a miss, and callers then fetch from the network.
     */
    internal fun cachedBlock(key: String, start: Long, count: Int, markHot: Boolean = true): ByteArray? =
        try {
            cache.read(key, start, count, markHot = markHot)
        } catch (e: IOException) {
            null
        }

    /**
     * Only artifacts with a case-insensitive video/ content type or a listed extension are
     * published; anything else returns at once.
     */
    fun publish(owner: String, path: String, descriptor: ArtifactDownloadDescriptor, file: File, from: Long) {
        if (!descriptor.contentType.startsWith("video/", true) &&
            path.substringAfterLast('.', "").lowercase(Locale.ROOT) !in VideoExtensions
        ) return
        val key = ArtifactRangeCache.identity(owner, path, descriptor.etag, descriptor.sizeBytes)
        val generation = cache.generation()
        // Rounds from up to the next block boundary, so a partly covered first block is skipped:
        // from = B+1 gives 2B, and from = 0 gives 0. Blocks are read from the local file one at a
        // time as writeBlocks consumes the sequence.
        var alignedStart = ((from + BlockBytes - 1) / BlockBytes) * BlockBytes
        try {
            RandomAccessFile(file, "r").use { reader ->
                cache.writeBlocks(
                    key,
                    sequence {
                        while (alignedStart < descriptor.sizeBytes) {
                            val block = min(BlockBytes.toLong(), descriptor.sizeBytes - alignedStart).toInt()
                            val bytes = ByteArray(block)
                            reader.seek(alignedStart)
                            reader.readFully(bytes)
                            yield(alignedStart to bytes)
                            alignedStart += block
                        }
                    },
                    generation,
                )
            }
        } catch (e: IOException) {
            // Publishing to the cache is best effort.
        }
    }

    /**
     * BlockBytes comes from the cache constant, so alignment here matches how the cache stores
     * blocks.
     */
    companion object {
        private const val BlockBytes = ArtifactRangeCache.BLOCK_BYTES
        private const val CapacityKey = "capacity_gib"
        private val VideoExtensions = setOf("mp4", "m4v", "mov", "webm", "mkv", "3gp", "avi", "mpeg", "mpg")
    }
}

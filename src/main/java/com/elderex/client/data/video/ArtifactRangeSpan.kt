package com.elderex.client.data.video

/**
 * Fetches [requestedBlocks] blocks from [offset] in one range and stores them under the
 * session's cache generation, so a cache cleared meanwhile drops the write. True once the whole
 * span arrived.
 */
internal suspend fun fetchAtomicRangeSpan(
    repository: ArtifactRangeRepository,
    source: ArtifactRangeRepository.Source,
    offset: Long,
    requestedBlocks: Int,
    session: VideoPrecacheSession,
): Boolean {
    val expected = minOf(requestedBlocks * ArtifactRangeCache.BLOCK_BYTES.toLong(), source.size - offset).toInt()
    return repository.readBlocks(source, offset, requestedBlocks, session.generation ?: repository.cache.generation()).size == expected
}

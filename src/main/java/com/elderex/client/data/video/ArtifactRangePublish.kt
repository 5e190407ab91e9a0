/*
 * Yields each uncached block of a partial file as offset and bytes, advancing a shared offset so
 * the caller can resume.
 */
package com.elderex.client.data.video

import com.elderex.client.domain.ArtifactDownloadDescriptor
import java.io.File
import java.io.RandomAccessFile
import kotlin.jvm.internal.Ref
import kotlin.sequences.SequenceScope

private suspend fun SequenceScope<Pair<Long, ByteArray>>.publishBlocks(
    offset: Ref.LongRef,
    descriptor: ArtifactDownloadDescriptor,
    partial: File,
    repository: ArtifactRangeRepository,
    key: String,
    input: RandomAccessFile,
) {
    while (offset.element < descriptor.sizeBytes) {
        val length = minOf(
            ArtifactRangeCache.BLOCK_BYTES.toLong(),
            descriptor.sizeBytes - offset.element,
        ).toInt()
        // Stops at a block not yet fully written; the last block may be short, so 600 KiB yields a
        // final 88 KiB block.
        if (offset.element + length > partial.length()) break
        if (repository.cachedBlock(key, offset.element, length) == null) {
            val bytes = ByteArray(length)
            input.seek(offset.element)
            input.readFully(bytes)
            yield(offset.element to bytes)
        }
        offset.element += length
    }
}

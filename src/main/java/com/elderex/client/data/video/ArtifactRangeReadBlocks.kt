/*
 * Splits bytes into block-sized copies tagged with absolute offsets from at; the final piece may
 * be shorter.
 */
package com.elderex.client.data.video

import kotlin.sequences.SequenceScope

private suspend fun SequenceScope<Pair<Long, ByteArray>>.readBlocks(
    bytes: ByteArray,
    block: Int,
    at: Long,
) {
    var localCursor = 0
    while (localCursor < bytes.size) {
        val localEnd = minOf(bytes.size, localCursor + block)
        yield(at + localCursor to bytes.copyOfRange(localCursor, localEnd))
        localCursor = localEnd
    }
}

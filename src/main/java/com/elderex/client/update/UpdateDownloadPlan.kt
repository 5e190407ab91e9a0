/*
 * Splits an update file into contiguous byte segments, one per connection. Each segment then gets
 * inclusive ranges chunk by chunk and advances by the bytes received. Also names the target and
 * partial files in a directory.
 */
package com.elderex.client.update

import java.io.File

const val UPDATE_DOWNLOAD_CONNECTIONS = 4

const val UPDATE_DOWNLOAD_CHUNK_BYTES = 4L * 1024 * 1024

fun planUpdateSegments(
    sizeBytes: Long,
    connections: Int = UPDATE_DOWNLOAD_CONNECTIONS,
): List<UpdateDownloadSegment> {
    require(sizeBytes > 0) { "size must be positive" }
    // Connections are clamped to 1..8. The first remainder segments get one extra byte, so 10
    // bytes over 4 gives lengths 3,3,2,2 and ranges 0..2, 3..5, 6..8, 9..9.
    val count = connections.coerceIn(1, 8)
    val base = sizeBytes / count
    val remainder = sizeBytes % count
    var cursor = 0L
    return buildList(count) {
        repeat(count) { index ->
            val length = base + if (index < remainder) 1L else 0L
            // When the size is below the count, zero-length segments are skipped, so 2 bytes over
            // 4 yields two segments.
            if (length > 0) {
                add(UpdateDownloadSegment(cursor, cursor + length - 1))
                cursor += length
            }
        }
    }.also { segments ->
        require(segments.sumOf { it.length } == sizeBytes)
    }
}

fun UpdateDownloadSegment.nextRange(chunkBytes: Long = UPDATE_DOWNLOAD_CHUNK_BYTES): LongRange? {
    if (complete) return null
    val from = start + downloaded
    // Starts at the first missing byte and is capped at the segment end.
    return from..minOf(end, from + chunkBytes - 1)
}

fun UpdateDownloadSegment.advance(range: LongRange, received: Long): UpdateDownloadSegment {
    require(range.first == start + downloaded) { "range does not continue this segment" }
    require(received in 0..(range.last - range.first + 1)) { "received exceeds the requested range" }
    return copy(downloaded = downloaded + received)
}

fun updateDownloadTarget(directory: File, version: UpdateVersion): File =
    File(directory, version.fileName)

fun updateDownloadPartial(directory: File, version: UpdateVersion): File =
    File(directory, "${version.fileName}.part")

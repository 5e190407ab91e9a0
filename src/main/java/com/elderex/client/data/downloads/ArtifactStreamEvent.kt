package com.elderex.client.data.downloads

/** What [com.elderex.client.data.network.HermesRestApi.streamArtifact] yields: the answer's identity first, then its bytes. */
sealed class ArtifactStreamEvent {
    /** [contentLength] is the whole artifact's size, read from content-range. */
    data class Metadata(val etag: String?, val contentLength: Long?) : ArtifactStreamEvent()

    class Bytes(val bytes: ByteArray) : ArtifactStreamEvent()
}

package com.elderex.client.data.downloads

import kotlinx.serialization.Serializable

/** Lifecycle state of an artifact download. */
@Serializable
enum class ArtifactDownloadStatus {
    /**
     * Serialized by name, so renaming a constant changes its encoded form.
     */
    QUEUED,
    RUNNING,
    WAITING,
    PAUSED,
    FAILED,
    COMPLETE,
    CANCELLED,
}

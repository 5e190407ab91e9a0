/*
 * Serializable set of five states that an UpdateDownloadSnapshot can report for a download.
 */
package com.elderex.client.update

import kotlinx.serialization.Serializable

@Serializable
enum class UpdateDownloadStatus {
    WAITING,
    RUNNING,
    PAUSED,
    FAILED,
    COMPLETE,
}

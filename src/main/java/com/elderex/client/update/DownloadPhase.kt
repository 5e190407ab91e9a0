package com.elderex.client.update

/** The update task as the screen shows it: the engine's status plus the check of the finished file. */
enum class DownloadPhase {
    QUEUED,
    DOWNLOADING,
    PAUSED,
    VERIFYING,
    READY,
    FAILED;

    companion object {
        /** A COMPLETE download is only [VERIFYING] until [UpdateRepositoryContract.verify] accepts it. */
        fun of(status: UpdateDownloadStatus): DownloadPhase = when (status) {
            UpdateDownloadStatus.WAITING -> QUEUED
            UpdateDownloadStatus.RUNNING -> DOWNLOADING
            UpdateDownloadStatus.PAUSED -> PAUSED
            UpdateDownloadStatus.FAILED -> FAILED
            UpdateDownloadStatus.COMPLETE -> VERIFYING
        }
    }
}

/*
 * Turns a chat file into a readable local File by trying the stored local path, a cached copy, an
 * existing download task, a newly queued managed download, and then a direct repository download,
 * in that order. Every outcome reaches onResult except cancellation.
 */
package com.elderex.client.ui.chat

import com.elderex.client.data.downloads.ArtifactDownloadManager
import com.elderex.client.data.downloads.ArtifactDownloadStatus
import com.elderex.client.data.network.HermesApiException
import com.elderex.client.domain.ChatFile
import java.io.File
import java.util.concurrent.CancellationException
import kotlinx.coroutines.flow.first

internal suspend fun fetchFileJob(
    onResult: (Result<File>) -> Unit,
    file: ChatFile,
    model: ChatViewModel,
    device: String,
    ) {
    val result: Result<File> = try {
        Result.success(resolveFile(file, model, device))
    } catch (e: Throwable) {
        Result.failure(e)
    }
    // Cancellation is dropped instead of being reported as a failure. This includes the one thrown
    // for a paused or cancelled download.
    if (result.exceptionOrNull() is CancellationException) return
    onResult(result)
}

private suspend fun resolveFile(file: ChatFile, model: ChatViewModel, device: String): File {
    val localPath = file.localPath
    if (localPath != null) {
        val local = File(localPath).takeIf { it.isFile }
        if (local != null) return local
    }
    val cached = model.fileRepository.cachedCopy(file, device)
    if (cached != null) return cached
    val manager = model.artifactDownloads
    // A remote path is needed to build the task id, and a device with no owner skips this step.
    if (manager != null && file.remotePath != null) {
        manager.owner(device)?.let { user ->
            val task = manager.awaitTask(ArtifactDownloadManager.taskId(user, file.remotePath))
        if (task != null) {
            val done = manager.completedFile(task)
            if (done != null) return done
        }
        }
    }
    val metadata = model.fileRepository.metadata(file, device)
    if (manager != null && metadata?.independentDownloads == true) {
        val task = manager.enqueue(file, device)
        // A task that is already complete is returned without being scheduled again.
        manager.completedFile(task)?.let { return it }
        manager.schedule(task)
        // Wait until the task has finished, failed or been stopped.
        val finished = manager.tasks.first { tasks ->
            tasks.any { it.id == task.id && it.status in setOf(ArtifactDownloadStatus.COMPLETE, ArtifactDownloadStatus.FAILED, ArtifactDownloadStatus.PAUSED, ArtifactDownloadStatus.CANCELLED) }
        }.first { it.id == task.id }
        // A paused or cancelled task becomes a cancellation, so the caller gets no result.
        if (finished.status in setOf(ArtifactDownloadStatus.PAUSED, ArtifactDownloadStatus.CANCELLED)) throw CancellationException()
        return manager.completedFile(finished) ?: throw HermesApiException(500, "download failed", finished.errorCode)
    }
    // The size comes from the metadata, then the file, and is 0 when neither knows it. For
    // example, a 200 MiB file exceeds 104,857,600 bytes and throws, while an unknown size goes on
    // to download.
    val size = metadata?.sizeBytes ?: file.sizeBytes ?: 0L
if (size > 100L * 1024 * 1024) throw HermesApiException(501, "channel unavailable", "HR-FILE-012")
return model.fileRepository.download(file, device)
}

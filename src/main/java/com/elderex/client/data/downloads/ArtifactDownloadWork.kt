/*
 * Runs one artifact download as a resumable, range-by-range transfer into a partial file that is
 * renamed to the target once it holds the full size. Each step writes the task through
 * manager.edit and reports it through notify, and that task's downloaded count is the committed
 * offset that every retry truncates the partial file back to. run wraps runDownload and turns each
 * failure into a WAITING or FAILED state. Its Boolean result is true only when another attempt
 * should follow.
 */
package com.elderex.client.data.downloads

import com.elderex.client.data.downloads.ArtifactDownloadStatus as AD
import com.elderex.client.data.error.AppErrorCode
import com.elderex.client.data.error.artifactDownloadError
import com.elderex.client.data.network.HermesApiException
import com.elderex.client.domain.ArtifactDownloadDescriptor
import java.io.IOException
import java.io.RandomAccessFile
import java.util.concurrent.CancellationException
import kotlin.jvm.internal.Ref
import kotlin.math.min
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.isActive

/**
 * The current task is kept in a field so that run's error handling can read the last committed
 * offset that runDownload reached.
 */
internal class ArtifactDownloadWork(private val initial: ArtifactDownloadTask,private val manager: ArtifactDownloadManager,private val id:String,private val notify:(ArtifactDownloadTask)->Unit) {
    private var task = initial
    suspend fun run(): Boolean =
        try { runDownload() } catch (c: CancellationException) {
            // Cancellation puts a RUNNING task back to WAITING with its committed bytes. Paused or
            // cancelled tasks are left as they are, and the exception is rethrown so cancellation
            // still propagates.
            manager.edit(id) { if (it.status == AD.RUNNING) it.copy(status = AD.WAITING, downloaded=task.downloaded, waiting=false) else it }
            throw c
        } catch (e: Exception) {
            // An error that arrives after the coroutine has stopped is handled like a
            // cancellation, and ensureActive then throws.
            if (!currentCoroutineContext().isActive) { manager.edit(id){ if(it.status==AD.RUNNING) it.copy(status=AD.WAITING,downloaded=task.downloaded,waiting=false) else it }; currentCoroutineContext().ensureActive() }
            // An IOException with under 1 MiB (1L shl 20) of usable space is reported as storage
            // full rather than as the raw I/O error.
            val full = e is IOException && manager.directory.usableSpace < 1L shl 20
            val failure = if (full) artifactDownloadError(HermesApiException(507, "storage full", errorCode = "HR-FILE-014")) else artifactDownloadError(e)
            // A changed source can't be resumed: its bytes go, so the retry starts over while the
            // task shows the change's code.
            val restart = failure.code == AppErrorCode.ARTIFACT_CHANGED
            if (restart) manager.partial(task).delete()
            // If edit returns null, the previous task is kept. The errorCode is set from the
            // failure whether the new status is WAITING or FAILED.
            task = manager.edit(id){ if(it.status in setOf(AD.PAUSED,AD.CANCELLED)) it else it.copy(status=if(failure.retryable)AD.WAITING else AD.FAILED,downloaded=if(restart) 0 else task.downloaded,etag=if(restart) null else it.etag,waiting=false,errorCode=failure.code.value) }?:task
            notify(task)
            // True only for a retryable failure when the task really ended up WAITING, not paused
            // or cancelled.
            failure.retryable && task.status == AD.WAITING
        }

    private suspend fun runDownload(): Boolean {
        // The owner is checked before any state change, so an ownership switch fails the attempt
        // without marking it RUNNING.
        if(manager.owner(task.deviceId)!=task.owner) throw HermesApiException(401,"download owner changed")
        task = manager.edit(id){it.copy(status=AD.RUNNING,errorCode=null)}?:return false; notify(task)
        var d = manager.rest.prepareArtifactDownload(task.remotePath, task.deviceId, task.owner)
        val previousEtag = task.etag
        // Only a resumed task has an etag, so a first run accepts any source, while a resume needs
        // the same etag and size.
        if (previousEtag != null && (previousEtag != d.etag || task.sizeBytes != d.sizeBytes)) throw HermesApiException(412,"source changed",errorCode=AppErrorCode.ARTIFACT_CHANGED.value)
        task = manager.edit(id){it.copy(mimeType=it.mimeType?:d.contentType,sizeBytes=d.sizeBytes,etag=d.etag)}?:return false
        val partial=manager.partial(task); val target=manager.target(task)
        // If the target file already has the full size and the count matches, the task is marked
        // COMPLETE with no transfer.
        if(target.isFile&&target.length()==d.sizeBytes&&task.downloaded==d.sizeBytes){task=manager.edit(id){it.copy(status=AD.COMPLETE)}!!;notify(task);return false}
        target.delete(); partial.createNewFile()
        // Resuming starts at the smallest of the recorded count, the partial file's length and the
        // size. Example: 500 recorded, 300 on disk and size 1000 give 300, and the file is cut to
        // that.
        val checked=minOf(task.downloaded,partial.length(),d.sizeBytes); RandomAccessFile(partial,"rw").use{it.setLength(checked)}
        task=manager.edit(id){it.copy(downloaded=checked)}!!
        // The remaining bytes plus 16 MiB of headroom must fit. Example: size 100 MiB with 40 MiB
        // done needs 76 MiB free.
        if(manager.directory.usableSpace<d.sizeBytes-checked+(16L shl 20)) throw HermesApiException(507,"insufficient space",errorCode=AppErrorCode.ARTIFACT_STORAGE_FULL.value)
        // The first range is 256 KiB, and the parallel path may change it through rangeBytes
        // between loop turns.
        var maxRangeBytes = 256 * 1024
        while(partial.length()<d.sizeBytes){
            currentCoroutineContext().ensureActive()
            if(manager.owner(task.deviceId)!=task.owner) throw HermesApiException(401,"download owner changed")
            val committed=task.downloaded
            // The arbiter is handed three actions: cut the file back to the committed offset and
            // publish it, set the waiting flag, and transfer one range.
            try{manager.videoRanges.arbiter.download(
                task.owner,
                {
                    RandomAccessFile(partial, "rw").use { it.setLength(committed) }
                    manager.publishProgress(id, committed)
                },
                { waiting -> synchronized(manager.lock) { manager._tasks.value = manager._tasks.value.map {
                    if (it.id == id && it.status == AD.RUNNING) it.copy(waiting = waiting) else it
                } } },
                {
                    // A server that takes parallel ranges gets them batched, the range size following the speed.
                    if (d.maxConcurrentRanges > 1) {
                        val rangeBytes = Ref.IntRef().apply { element = maxRangeBytes }
                        manager.transferArtifactRange(Ref.ObjectRef<ArtifactDownloadTask>().apply { element = task },
                            Ref.ObjectRef<ArtifactDownloadDescriptor>().apply { element = d }, partial, rangeBytes, notify, id)
                        // transferArtifactRange writes its chosen range size into the IntRef,
                        // which is carried into the next turn.
                        maxRangeBytes = rangeBytes.element
                    } else manager.rest.streamArtifact(
                        path = task.remotePath,
                        rangeStart = task.downloaded,
                        rangeEnd = min(task.downloaded + maxRangeBytes - 1, d.sizeBytes - 1),
                        owner = task.owner,
                        deviceId = task.deviceId,
                        fallbackContentType = d.contentType,
                        expectedContentLength = d.sizeBytes,
                        expectedEtag = task.etag,
                        immutableUrl = d.immutableUrl,
                        expectedSizeBytes = d.sizeBytes
                    ).collect { part ->
                        currentCoroutineContext().ensureActive();
                        if (part is ArtifactStreamEvent.Metadata) {
                            // A changed etag or length inside the stream raises ARTIFACT_CHANGED,
                            // which makes run delete the partial bytes.
                            if (part.etag != task.etag || part.contentLength != d.sizeBytes) throw HermesApiException(412, "source changed", errorCode = AppErrorCode.ARTIFACT_CHANGED.value)
                        }
                        else if (part is ArtifactStreamEvent.Bytes) {
                            // Each chunk is appended, and the file length then becomes the
                            // recorded count, so the two stay equal.
                            partial.appendBytes(part.bytes)
                            val value = partial.length()
                            task = manager.edit(id) { it.copy(downloaded = value) }!!
                            manager.publishProgress(id, value)
                        }
                    }
                }
            )}
            catch(e: Exception){
                // Drop bytes written after the last committed position.
                RandomAccessFile(partial, "rw").use { it.setLength(committed) }
                // The rollback still happens locally when edit returns null.
                task = manager.edit(id) { it.copy(downloaded = committed) } ?: task.copy(downloaded = committed)
                if(e is HermesApiException && e.errorCode == AppErrorCode.ARTIFACT_REFERENCE_EXPIRED.value){
                    // An expired reference is renewed, and the loop resumes from the committed
                    // offset only if the etag and size are unchanged.
                    d=manager.rest.prepareArtifactDownload(task.remotePath,task.deviceId,task.owner); if(task.etag!=d.etag||task.sizeBytes!=d.sizeBytes)throw HermesApiException(412,"source changed",errorCode=AppErrorCode.ARTIFACT_CHANGED.value)
                    continue
                }
                throw e
            }
            // A finished range commits the file length and clears retryAt.
            task=manager.edit(id){it.copy(downloaded=partial.length(),retryAt=null)}!!
            // Video content is handed to videoRanges together with the offset where this range
            // began.
            if(d.contentType.startsWith("video/")) manager.videoRanges.publish(task.owner,task.remotePath,d,partial,committed)
            notify(task)
        }
        currentCoroutineContext().ensureActive()
        if(manager.owner(task.deviceId)!=task.owner) throw HermesApiException(401,"download owner changed")
        // Ownership is checked again just before the rename, and a failed rename surfaces as an
        // exception that run classifies.
        if(!partial.renameTo(target)) error("download finalization failed")
        // Success also returns false; only run's failure path asks for a retry.
        task=manager.edit(id){it.copy(status=AD.COMPLETE,downloaded=d.sizeBytes)}!!; notify(task); return false
    }
}

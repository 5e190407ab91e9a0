/*
 * Keeps a persisted list of artifact download tasks, publishes it as a StateFlow, and runs their
 * downloads one at a time. Construction loads the stored tasks in the background and then opens a
 * readiness gate, which the entry points await before reading the list. enqueue creates or reuses
 * a task keyed by owner and remote path, schedule hands it to ArtifactTransferScheduler, and
 * runTask executes one attempt through ArtifactDownloadWork. Every list change happens under lock
 * and goes through put, which writes the store before replacing the flow value.
 */
package com.elderex.client.data.downloads

import android.content.Context
import com.elderex.client.data.error.AppErrorCode
import com.elderex.client.data.network.HermesApiException
import com.elderex.client.data.network.HermesRestApi
import com.elderex.client.data.video.ArtifactRangeRepository
import com.elderex.client.domain.ChatFile
import dagger.hilt.android.qualifiers.ApplicationContext
import java.io.File
import java.security.MessageDigest
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext

@Singleton
class ArtifactDownloadManager @Inject constructor(
    @ApplicationContext private val context: Context,
    internal val rest: HermesRestApi,
    val videoRanges: ArtifactRangeRepository = ArtifactRangeRepository(context, rest)
) {
    /**
     * SupervisorJob keeps one failed launch (loading, stop, the scheduling fallback) from
     * cancelling the others.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    private val store = ArtifactDownloadStore(context)
    internal val directory = File(context.filesDir, "attachment-downloads").apply { mkdirs() }
    /**
     * Completed once loading ends; if loading throws, every later await rethrows that exception.
     */
    private val ready = CompletableDeferred<Unit>()
    /**
     * Guards _tasks and jobs together; it is only held for short, non-suspending blocks.
     */
    internal val lock = Any()
    /**
     * Serialises runTask, so at most one download attempt runs at any time.
     */
    private val runner = Mutex()
    internal val batches = ArtifactDownloadBatch(rest, videoRanges)
    /**
     * Maps a task id to its live attempt, so stop can cancel it and schedule can skip it.
     */
    private val jobs = linkedMapOf<String, Job>()
    internal val _tasks = MutableStateFlow<List<ArtifactDownloadTask>>(emptyList())
    val tasks: StateFlow<List<ArtifactDownloadTask>> = _tasks.asStateFlow()

    init {
        scope.launch {
            try {
                synchronized(lock) {
                    // Tasks left running by a previous process wait to be picked up again.
                    _tasks.value = store.all().map {
                        if (it.status == ArtifactDownloadStatus.RUNNING) it.copy(status = ArtifactDownloadStatus.WAITING) else it
                    }
                }
                ready.complete(Unit)
            } catch (exception: Exception) {
                ready.completeExceptionally(exception)
            }
        }
    }

    suspend fun owner(deviceId: String?): String? = rest.artifactOwnerKey(deviceId)

    suspend fun awaitTask(id: String?): ArtifactDownloadTask? {
        ready.await()
        return _tasks.value.firstOrNull { it.id == id }
    }

    suspend fun enqueue(file: ChatFile, deviceId: String): ArtifactDownloadTask = withContext(Dispatchers.IO) {
        ready.await()
        // A missing owner key is reported as 401 before any task is touched.
        val owner = owner(deviceId) ?: throw HermesApiException(401, "download owner unavailable")
        val remote = file.remotePath ?: throw HermesApiException(404, "no remote reference")
        val id = taskId(owner, remote)
        synchronized(lock) {
            val existing = _tasks.value.firstOrNull { it.id == id }
            // A completed task whose file is still on disk at the expected size is returned
            // unchanged; if the file is gone, the task falls through and is requeued.
            if (existing != null && existing.status == ArtifactDownloadStatus.COMPLETE && completedFile(existing) != null) return@synchronized existing
            // A null existing gives false here, so only real queued or running tasks are returned
            // as they are, keeping their progress.
            if (existing?.status in listOf(ArtifactDownloadStatus.QUEUED, ArtifactDownloadStatus.RUNNING)) return@synchronized existing!!
            // A changed or cancelled artifact restarts from scratch.
            val changed = existing?.errorCode == AppErrorCode.ARTIFACT_CHANGED.value || existing?.status == ArtifactDownloadStatus.CANCELLED
            if (changed && existing != null) partial(existing).delete()
            val base = existing ?: ArtifactDownloadTask(id, owner, deviceId, remote, file.name, file.mimeType, sizeBytes = file.sizeBytes)
            // Waiting, paused or failed tasks keep downloaded and etag so they can resume, e.g.
            // paused at 4096 bytes requeues at 4096; changed or cancelled ones restart at 0 with
            // no etag.
            val task = base.copy(status = ArtifactDownloadStatus.QUEUED, downloaded = if (changed || existing == null) 0 else existing.downloaded, bytes = null, resumable = false, etag = if (changed || existing == null) null else existing.etag, errorCode = null)
            put(task)
            task
        }
    }

    fun schedule(task: ArtifactDownloadTask) {
        if (task.status == ArtifactDownloadStatus.COMPLETE || task.status == ArtifactDownloadStatus.RUNNING) return
        // An attempt already registered and active makes a second schedule a no-op.
        if (synchronized(lock) { jobs[task.id]?.isActive == true }) return
        try {
            ArtifactTransferScheduler.schedule(context, task)
        } catch (_: Exception) {
            // If the scheduler throws, the task is marked failed instead of being left queued.
            scope.launch { edit(task.id) { it.copy(status = ArtifactDownloadStatus.FAILED, errorCode = AppErrorCode.ARTIFACT_DOWNLOAD_FAILED.value) } }
        }
    }

    fun pause(id: String): Job = stop(id, cancel = false)

    fun cancel(id: String): Job = stop(id, cancel = true)

    /**
     * The status change and the job cancel share one lock, so runTask's recheck sees the new
     * status either before or after it registers the job.
     */
    private fun stop(id: String, cancel: Boolean): Job = scope.launch {
        ready.await()
        val current = synchronized(lock) {
            edit(id) { it.copy(status = if (cancel) ArtifactDownloadStatus.CANCELLED else ArtifactDownloadStatus.PAUSED, bytes = null, resumable = false) }
            jobs[id].also { it?.cancel() }
        }
        ArtifactTransferScheduler.cancel(context, id)
        // Waiting for the attempt to finish before deleting ensures the partial file is no longer
        // being written.
        current?.join()
        if (cancel) _tasks.value.firstOrNull { it.id == id }?.let { partial(it).delete() }
    }

    fun completedFile(task: ArtifactDownloadTask): File? =
        target(task).takeIf { task.status == ArtifactDownloadStatus.COMPLETE && it.isFile && it.length() == task.sizeBytes }

    /**
     * Returns false when the task is missing, not runnable, or stopped before starting; otherwise
     * the attempt's own result.
     */
    suspend fun runTask(id: String, notify: (ArtifactDownloadTask) -> Unit): Boolean {
        return runner.withLock {
            ready.await()
            val task = _tasks.value.firstOrNull { it.id == id } ?: return@withLock false
            if (task.status !in listOf(ArtifactDownloadStatus.QUEUED, ArtifactDownloadStatus.WAITING, ArtifactDownloadStatus.RUNNING)) return@withLock false
            coroutineScope {
                // Started lazily so the job is registered in jobs under lock before any download
                // work begins.
                val work = async(Dispatchers.IO, start = CoroutineStart.LAZY) { downloadTask(task, notify) }
                synchronized(lock) {
                    // The task may have been paused or cancelled while waiting for the runner.
                    if (_tasks.value.firstOrNull { it.id == id }?.status !in listOf(ArtifactDownloadStatus.QUEUED, ArtifactDownloadStatus.WAITING, ArtifactDownloadStatus.RUNNING)) {
                        work.cancel()
                        return@coroutineScope false
                    } else {
                        jobs[id] = work
                        work.start()
                    }
                }
                try {
                    work.await()
                } finally {
                    // Runs on success, failure and cancellation, so jobs never keeps a finished
                    // attempt.
                    synchronized(lock) { jobs.remove(id) }
                }
            }
        }
    }

    internal fun target(task: ArtifactDownloadTask): File {
        // Characters outside letters, digits, dot, underscore and dash become underscores, only
        // the last 100 are kept, and a blank result falls back; "my report?.pdf" becomes
        // "my_report_.pdf".
        val name = task.name.replace(Regex("[^A-Za-z0-9._-]"), "_").takeLast(100).ifBlank { "attachment" }
        return File(directory, "${task.id}-$name")
    }
    internal fun partial(task: ArtifactDownloadTask): File = File(directory, "${target(task).name}.part")
    /**
     * Not synchronized itself; the shown callers hold lock. The updated task moves to the end of
     * the list.
     */
    private fun put(task: ArtifactDownloadTask) {
        store.put(task)
        _tasks.value = _tasks.value.filterNot { it.id == task.id } + task
    }
    /**
     * Returns null and writes nothing when no task has this id.
     */
    internal fun edit(id: String, change: (ArtifactDownloadTask) -> ArtifactDownloadTask): ArtifactDownloadTask? = synchronized(lock) {
        val updated = _tasks.value.firstOrNull { it.id == id }?.let(change) ?: return null
        put(updated)
        updated
    }

    /**
     * Memory only, never persisted, and ignored unless the task is running, so late progress
     * cannot reappear on a paused task.
     */
    internal fun publishProgress(id: String, bytes: Long) = synchronized(lock) {
        _tasks.value = _tasks.value.map { if (it.id == id && it.status == ArtifactDownloadStatus.RUNNING) it.copy(bytes = bytes) else it }
    }

    /** One download attempt; the loop lives in [ArtifactDownloadWork]. True asks for a retry. */
    private suspend fun downloadTask(task: ArtifactDownloadTask, notify: (ArtifactDownloadTask) -> Unit): Boolean =
        ArtifactDownloadWork(task, this, task.id, notify).run()

    companion object {
        // Stable id: SHA-256 hex of owner and remote path.
        fun taskId(owner: String, remotePath: String): String {
            // The NUL separator keeps pairs such as ("ab", "c") and ("a", "bc") from hashing the
            // same input; the result is 64 hex characters.
            val raw = MessageDigest.getInstance("SHA-256").digest("$owner\u0000$remotePath".toByteArray())
            return raw.joinToString("") { "%02x".format(it) }
        }
    }
}

/*
 * Downloads an app update over HTTP into the app's download directory, and persists its progress
 * record in shared preferences so that a download can resume after the process restarts. The
 * record moves through WAITING, RUNNING, PAUSED, FAILED and COMPLETE. restore or prepare must seed
 * the record before run does any work. The @Synchronized methods and the transfer's progress
 * callback share the instance monitor. run is further serialized by a mutex, so only one transfer
 * is active at a time. pause and cancel stop a transfer by cancelling both the captured coroutine
 * job and every open OkHttp call.
 */
package com.elderex.client.update

import android.app.DownloadManager
import android.content.Context
import android.content.SharedPreferences
import android.os.Environment
import android.os.SystemClock
import com.elderex.client.data.error.AppErrorCode
import com.elderex.client.di.UpdateHttpClient
import dagger.hilt.android.qualifiers.ApplicationContext
import java.io.File
import java.util.Collections
import java.util.concurrent.CancellationException
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.TimeUnit
import javax.inject.Inject
import javax.inject.Singleton
import kotlin.coroutines.coroutineContext
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.serialization.json.Json
import okhttp3.Call
import okhttp3.OkHttpClient
import okhttp3.Request

@Singleton
class UpdateDownloadEngine @Inject constructor(
    @ApplicationContext private val context: Context,
    @UpdateHttpClient client: OkHttpClient,
    private val json: Json,
) {
    /**
     * Falls back to internal files storage when the external downloads directory is unavailable.
     */
    internal val directory = File(context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS) ?: context.filesDir, "")
    private val prefs: SharedPreferences = context.getSharedPreferences("app_update", Context.MODE_PRIVATE)
    private val runner = Mutex()
    /**
     * Holds the active run's coroutine job so that pause and cancel can cancel it. It is cleared
     * in run's finally block.
     */
    private var job: Job? = null
    /**
     * Every call made through call() is registered here, so that cancelling can interrupt blocking
     * network reads that coroutine cancellation alone would not stop.
     */
    private val calls = Collections.newSetFromMap(ConcurrentHashMap<Call, Boolean>())
    private val _record = MutableStateFlow<UpdateDownloadRecord?>(null)
    val record: StateFlow<UpdateDownloadRecord?> = _record.asStateFlow()
    private val displayProgress = UpdateDownloadProgress(SystemClock::elapsedRealtime)
    /**
     * A call timeout of 0 removes the overall time limit, so a large download is bounded only by
     * the 15-second connect timeout and the 60-second per-read timeout.
     */
    private val downloadClient = client.newBuilder()
        .connectTimeout(15, TimeUnit.SECONDS)
        .readTimeout(60, TimeUnit.SECONDS)
        .callTimeout(0, TimeUnit.MILLISECONDS)
        .build()

    /**
     * Returns the in-memory record when one is present. Otherwise it decodes the stored record; a
     * value that fails to decode is deleted and null is returned.
     */
    @Synchronized fun restore(): UpdateDownloadRecord? {
        _record.value?.let { return it }
        discardLegacyDownloadManagerJob()
        val stored = prefs.getString(KEY_RECORD, null) ?: return null
        val restored = runCatching { json.decodeFromString(UpdateDownloadRecord.serializer(), stored) }.getOrNull()
        if (restored == null) { prefs.edit().remove(KEY_RECORD).commit(); return null }
        // A transfer that was running when the process died has to be started again.
        val normalized = if (restored.status == UpdateDownloadStatus.RUNNING) {
            restored.copy(status = UpdateDownloadStatus.WAITING)
        } else restored
        _record.value = normalized
        displayProgress.reset(normalized.downloadedBytes)
        save(normalized)
        return normalized
    }

    @Synchronized fun prepare(version: UpdateVersion): UpdateDownloadRecord {
        val current = _record.value ?: restore()
        // A download is reusable only when the version code, URL and expected size all match and
        // the partial file still exists. In that case the bytes already downloaded and the segment
        // plan are kept.
        val reusable = current != null && current.version.versionCode == version.versionCode &&
            current.version.downloadUrl == version.downloadUrl &&
            current.totalBytes == version.sizeBytes &&
            updateDownloadPartial(directory, version).isFile
        if (current != null && reusable) {
            val updated = current.copy(version = version, status = UpdateDownloadStatus.WAITING, errorCode = null)
            _record.value = updated
            displayProgress.reset(updated.downloadedBytes)
            save(updated); return updated
        }
        // Any mismatch discards the partial file and starts a fresh record, with segments planned
        // from the full size.
        updateDownloadPartial(directory, version).delete()
        return UpdateDownloadRecord(version, version.sizeBytes, planUpdateSegments(version.sizeBytes), status = UpdateDownloadStatus.WAITING).also {
            _record.value = it
            displayProgress.reset(0)
            save(it)
        }
    }

    /**
     * Returns true only after a retryable failure. It returns false on completion, on no or
     * non-runnable record, on insufficient storage, and on a failure that arrives while paused.
     */
    suspend fun run(notify: (UpdateDownloadRecord) -> Unit): Boolean = runner.withLock {
        val prepared = _record.value ?: return@withLock false
        if (prepared.status != UpdateDownloadStatus.WAITING && prepared.status != UpdateDownloadStatus.RUNNING) return@withLock false
        val required = prepared.totalBytes - prepared.downloadedBytes
        directory.mkdirs()
        // Keep some free space on top of the remaining bytes.
        if (directory.usableSpace < required + RESERVE_BYTES) {
            val failed = prepared.copy(status = UpdateDownloadStatus.FAILED, errorCode = AppErrorCode.UPDATE_STORAGE_FULL.value)
            _record.value = failed; save(failed); notify(failed); return@withLock false
        }
        val active = coroutineContext[Job]
        val running = synchronized(this) {
            val latest = _record.value
            if (latest == null || (latest.status != UpdateDownloadStatus.WAITING && latest.status != UpdateDownloadStatus.RUNNING)) return@withLock false
            job = active
            latest.copy(status = UpdateDownloadStatus.RUNNING, errorCode = null).also {
                _record.value = it
                displayProgress.reset(it.downloadedBytes)
                save(it)
            }
        }
        notify(running)
        // The callback holds the same monitor as pause, so once pause has set PAUSED, later
        // progress is neither displayed nor passed to notify.
        val transfer = UpdateDownloadTransfer(this::call, directory, this::checkpoint, progress = { progress -> synchronized(this) {
            if (_record.value?.status != UpdateDownloadStatus.RUNNING) return@synchronized
            displayProgress.advance(progress.downloadedBytes)
            notify(progress)
        } })
        try {
            val finished = transfer.run(running)
            _record.value = finished
            displayProgress.reset(finished.downloadedBytes)
            save(finished)
            notify(finished); false
        } catch (e: CancellationException) {
            val current = _record.value ?: running
            if (current.status != UpdateDownloadStatus.PAUSED && current.status != UpdateDownloadStatus.FAILED) {
                val waiting = current.copy(status = UpdateDownloadStatus.WAITING)
                _record.value = waiting
                displayProgress.reset(waiting.downloadedBytes)
                save(waiting)
            }
            throw e
        } catch (failure: UpdateDownloadFailure) {
            val editable = _record.value ?: running
            if (editable.status == UpdateDownloadStatus.PAUSED) return@withLock false
            // A retryable failure leaves the record WAITING with its error code kept, so that run
            // can be called again.
            val status = if (failure.retryable) UpdateDownloadStatus.WAITING else UpdateDownloadStatus.FAILED
            val updated = editable.copy(status = status, errorCode = failure.code.value)
            _record.value = updated
            displayProgress.reset(updated.downloadedBytes)
            save(updated); notify(updated); failure.retryable
        } finally {
            job = null
            calls.clear()
        }
    }

    /**
     * PAUSED is saved before the calls and job are cancelled, so that run's catch blocks see
     * PAUSED and leave it unchanged.
     */
    @Synchronized fun pause() {
        val current = _record.value ?: return
        if (current.status == UpdateDownloadStatus.COMPLETE || current.status == UpdateDownloadStatus.PAUSED) return
        val paused = current.copy(status = UpdateDownloadStatus.PAUSED)
        _record.value = paused
        displayProgress.reset(paused.downloadedBytes)
        save(paused); cancelActiveCalls(); job?.cancel()
    }

    /**
     * Runs on the IO dispatcher because it joins the job, deletes files and commits preferences
     * synchronously. The join waits for run's handlers to finish before the files and the record
     * are removed.
     */
    suspend fun cancel() = withContext(Dispatchers.IO) {
        // restore lets cancel find a record that is persisted but not yet loaded.
        val target = _record.value ?: restore()
        cancelActiveCalls(); job?.cancel(); job?.join()
        target?.let {
            updateDownloadPartial(directory, it.version).delete()
            updateDownloadTarget(directory, it.version).delete()
        }
        prefs.edit().remove(KEY_RECORD).commit()
        _record.value = null
        displayProgress.reset(0)
    }

    fun snapshot(): UpdateDownloadSnapshot? {
        val current = _record.value ?: return null
        return displayProgress.snapshot(current)
    }

    /**
     * Called by the transfer to persist intermediate state. Only a RUNNING record advances
     * displayed progress; any other status resets it.
     */
    @Synchronized internal fun checkpoint(value: UpdateDownloadRecord) {
        val current = _record.value
        // A pause issued while the transfer was writing wins over the checkpoint's status.
        val record = if (current?.status == UpdateDownloadStatus.PAUSED) {
            value.copy(status = UpdateDownloadStatus.PAUSED)
        } else value
        save(record)
        _record.value = record
        if (record.status == UpdateDownloadStatus.RUNNING) displayProgress.advance(record.downloadedBytes)
        else displayProgress.reset(record.downloadedBytes)
    }

    @Synchronized fun retry(): UpdateDownloadRecord? {
        val current = _record.value ?: return null
        // Only FAILED or PAUSED records are reset to WAITING. Any other record is returned as is.
        // This method does not start run.
        if (current.status != UpdateDownloadStatus.FAILED && current.status != UpdateDownloadStatus.PAUSED) return current
        return current.copy(status = UpdateDownloadStatus.WAITING, errorCode = null).also {
            _record.value = it
            displayProgress.reset(it.downloadedBytes)
            save(it)
        }
    }

    /**
     * Registers each new call so that cancelActiveCalls can reach it.
     */
    private fun call(request: Request): Call = downloadClient.newCall(request).also(calls::add)

    /**
     * Iterates over a copy, so that calls added or removed concurrently do not disturb the loop.
     */
    private fun cancelActiveCalls() { calls.toList().forEach(Call::cancel); calls.clear() }

    /**
     * commit writes synchronously, so the record is on disk before the caller continues.
     */
    private fun save(record: UpdateDownloadRecord) { prefs.edit().putString(KEY_RECORD, json.encodeToString(UpdateDownloadRecord.serializer(), record)).commit() }

    // Removes a download left behind by the former DownloadManager based updater.
    private fun discardLegacyDownloadManagerJob() {
        // A value of -1 means no earlier job id is stored.
        val id = prefs.getLong("download_id", -1L)
        if (id < 0L) return
        runCatching { context.getSystemService(DownloadManager::class.java)?.remove(id) }
        prefs.edit().remove("download_id").remove("version").commit()
    }

    /**
     * The reserve is 16 MiB, that is 16,777,216 bytes.
     */
    private companion object { const val KEY_RECORD = "download_record"; const val RESERVE_BYTES = 16L * 1024 * 1024 }
}

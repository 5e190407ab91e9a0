package com.elderex.client.update

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.elderex.client.data.error.AppError
import com.elderex.client.data.error.AppErrorCode
import dagger.hilt.android.lifecycle.HiltViewModel
import java.io.IOException
import javax.inject.Inject
import kotlin.coroutines.cancellation.CancellationException
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

/**
 * State of the update page. The download runs in [UpdateDownloadService]; this model only reads it
 * back, and only while the page is shown, so a hidden page costs no polling.
 */
@HiltViewModel
class UpdateViewModel @Inject constructor(
    private val repository: UpdateRepositoryContract,
    private val notifier: UpdateReadyNotifier,
) : ViewModel() {
    private val _state = MutableStateFlow(UpdateUiState())
    val state: StateFlow<UpdateUiState> = _state.asStateFlow()
    private var polling: Job? = null
    private var actionError: AppError? = null

    /** Called by the page as it is shown and hidden; the first showing also checks for updates. */
    fun setPageVisible(visible: Boolean) {
        polling?.cancel()
        polling = null
        if (!visible) return
        polling = viewModelScope.launch {
            if (!_state.value.checkedOnce) check()
            while (isActive) {
                refreshTask()
                delay(POLL_MS)
            }
        }
    }

    /** Hands [version] to the download service; the polling loop follows it from there. */
    fun start(version: UpdateVersion) = runTask { repository.start(version) }

    /** Stops the download and deletes what it has written. */
    fun cancel() = runTask {
        repository.cancel()
        _state.update { it.copy(task = null) }
    }

    /**
     * Starting the same version again resumes a paused or failed download from its kept bytes; an APK
     * that failed verification is gone by then, so it is downloaded anew.
     */
    fun retry() {
        start(_state.value.task?.version ?: return)
    }

    /** Opens the installer on the verified APK (or the settings page that has to allow it first). */
    fun install() {
        repository.install(_state.value.task?.verifiedFile ?: return)
    }

    /** Copies a downloaded APK to the shared Download folder; the page shows how that went. */
    fun export(version: UpdateVersion) {
        viewModelScope.launch {
            val result = repository.exportApk(version)
            _state.update { it.copy(exportNotice = version.versionCode to result) }
        }
    }

    /** A task action that fails shows as the task's error, and the check's error stays apart from it. */
    private fun runTask(action: suspend () -> Unit) {
        viewModelScope.launch {
            actionError = null
            _state.update { it.copy(taskError = null) }
            try {
                action()
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                val failure = AppError(AppErrorCode.UPDATE_DOWNLOAD_FAILED, retryable = true, detail = e.message)
                actionError = failure
                _state.update { it.copy(taskError = failure) }
            }
        }
    }

    private suspend fun check() {
        _state.update { it.copy(checking = true, checkError = null) }
        try {
            val index = repository.fetch()
            val rows = index.rows
            val onDisk = repository.localApkVersions(index.versions)
            // A saved download the installed build has caught up with is of no further use.
            val saved = repository.saved()?.let { version ->
                if (VersionEligibility.of(version.versionCode, index.installedVersionCode) == VersionEligibility.NEWER) {
                    SavedDownloadDecision.Resume(version)
                } else SavedDownloadDecision.AlreadyInstalled
            }
            if (saved == SavedDownloadDecision.AlreadyInstalled) repository.cancel()
            repository.pruneDownloads(
                setOfNotNull(index.latest?.version?.fileName, (saved as? SavedDownloadDecision.Resume)?.version?.fileName),
            )
            _state.update {
                it.copy(
                    checking = false,
                    checkedOnce = true,
                    lastCheckedAtMs = System.currentTimeMillis(),
                    rows = rows,
                    latest = index.latest,
                    history = rows.filter { row -> row.eligibility != VersionEligibility.NEWER },
                    apkOnDisk = onDisk,
                )
            }
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            _state.update {
                it.copy(checking = false, checkedOnce = true, checkError = AppError(AppErrorCode.CONNECTION_FAILED, retryable = true, detail = e.message))
            }
        }
    }

    /**
     * Mirrors the download record into [UpdateUiState.task]. A finished download is verified once;
     * a verified APK goes to the installer once, and when that cannot start the ready notice is
     * posted so the user can come back to it.
     */
    private suspend fun refreshTask() {
        val version = repository.saved() ?: return _state.update { it.copy(task = null) }
        val snapshot = repository.query()
        val previous = _state.value.task?.takeIf { it.version == version }
        var task = UpdateTask(
            version = version,
            phase = DownloadPhase.of(snapshot.status),
            percent = if (snapshot.total > 0) (snapshot.downloaded * 100 / snapshot.total).toInt() else null,
            downloadedBytes = snapshot.downloaded,
            totalBytes = snapshot.total,
            verifiedFile = previous?.verifiedFile,
            autoInstallAttempted = previous?.autoInstallAttempted ?: false,
        )
        var error = AppErrorCode.fromValue(snapshot.errorCode)?.let { AppError(it, retryable = snapshot.status != UpdateDownloadStatus.FAILED) }
        if (task.phase == DownloadPhase.VERIFYING) {
            task = try {
                task.copy(phase = DownloadPhase.READY, verifiedFile = task.verifiedFile ?: repository.verify(version))
            } catch (e: IOException) {
                error = AppError(AppErrorCode.UPDATE_DOWNLOAD_FAILED, retryable = true, detail = e.message)
                task.copy(phase = DownloadPhase.FAILED)
            }
        }
        val file = task.verifiedFile
        if (task.phase == DownloadPhase.READY && file != null && !task.autoInstallAttempted) {
            task = task.copy(autoInstallAttempted = true)
            if (repository.install(file) != InstallResult.Started) notifier.notifyDownloaded(version)
        }
        _state.update { it.copy(task = task, taskError = actionError ?: error) }
    }

    private companion object {
        const val POLL_MS = 1_000L
    }
}

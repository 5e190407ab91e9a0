package com.elderex.client.ui.chat

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.widget.Toast
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.platform.LocalContext
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.elderex.client.data.downloads.ArtifactDownloadTask
import com.elderex.client.data.error.AppError
import com.elderex.client.data.error.AppErrorCode
import com.elderex.client.data.error.artifactDownloadError
import com.elderex.client.domain.ChatFile
import com.elderex.client.ui.localization.AppLanguage
import com.elderex.client.ui.localization.LocalAppLanguage
import com.elderex.client.ui.localization.localized
import com.elderex.client.ui.localization.localizedMessage
import java.io.File
import java.net.URLConnection
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * The chat screen's side of a message's files. The cards' metadata comes from the file
 * repository (HEAD), their managed downloads from the ArtifactDownloadManager singleton Hilt gives
 * the view model, so a card, the download's notice and the video player share one task per file.
 * Open and share first bring the file onto the device through fetchFileJob.
 */
internal class ChatFileActions(
    private val context: Context,
    private val scope: CoroutineScope,
    internal val vm: ChatViewModel,
    private val language: () -> AppLanguage,
) {
    /** Read at each call: the chat's device is known only once the view model opened it. */
    private val device: String get() = vm.currentDeviceId.orEmpty()

    val metadata = ChatFileMetadataState { vm.fileRepository.metadata(it, device) }

    /** The cards' download control over the manager's [tasks] of this chat's device; null without a manager. */
    fun downloads(tasks: List<ArtifactDownloadTask>): ChatFileDownloads? =
        if (vm.artifactDownloads == null) null
        else ChatFileDownloads(tasks.filter { it.deviceId.orEmpty() == device }, download, pause, cancel)

    // One instance each, so the provided downloads stay equal while the tasks do.
    private val download: (ChatFile) -> Unit = { file ->
        val manager = vm.artifactDownloads!!
        scope.launch { runCatching { manager.schedule(manager.enqueue(file, device)) }.onFailure { fail(file, it) } }
    }
    private val pause: (String) -> Unit = { vm.artifactDownloads?.pause(it) }
    private val cancel: (String) -> Unit = { vm.artifactDownloads?.cancel(it) }

    /** Opens [file] in a viewer app. */
    fun open(file: ChatFile) = fetch(file) { local ->
        start(Intent(Intent.ACTION_VIEW).setDataAndType(attachmentFileUri(context, local, file.name), mimeType(file)))
    }

    /** Hands [file] to an app the user picks. */
    fun share(file: ChatFile) = fetch(file) { local ->
        val send = Intent(Intent.ACTION_SEND).setType(mimeType(file))
            .putExtra(Intent.EXTRA_STREAM, attachmentFileUri(context, local, file.name))
            .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        start(Intent.createChooser(send, localized(language(), "分享文件", "Share file")))
    }

    private fun fetch(file: ChatFile, then: (File) -> Unit) {
        scope.launch { fetchFileJob({ result -> result.fold(then) { fail(file, it) } }, file, vm, device) }
    }

    private fun start(intent: Intent) {
        try {
            context.startActivity(intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION))
        } catch (_: ActivityNotFoundException) {
            toast(AppError(AppErrorCode.ATTACHMENT_NO_VIEWER, retryable = false))
        }
    }

    /** A file over the channel's limit marks its card, which then shows the limit instead of a download. */
    private fun fail(file: ChatFile, error: Throwable) {
        val failure = artifactDownloadError(error)
        if (failure.code == AppErrorCode.ARTIFACT_TOO_LARGE) metadata.reject(file)
        toast(failure)
    }

    private fun toast(error: AppError) =
        Toast.makeText(context, error.localizedMessage(language()), Toast.LENGTH_LONG).show()

    private fun mimeType(file: ChatFile) =
        file.mimeType ?: URLConnection.guessContentTypeFromName(file.name) ?: "application/octet-stream"
}

@Composable
internal fun rememberChatFileActions(vm: ChatViewModel): ChatFileActions {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    val language = rememberUpdatedState(LocalAppLanguage.current)
    return remember(vm) { ChatFileActions(context, scope, vm) { language.value } }
}

/** Gives the file cards in [content] their metadata and download control. */
@Composable
internal fun ProvideChatFiles(actions: ChatFileActions, content: @Composable () -> Unit) {
    val tasks = actions.vm.artifactDownloads?.tasks?.collectAsStateWithLifecycle()?.value.orEmpty()
    CompositionLocalProvider(
        LocalChatFileMetadata provides actions.metadata,
        LocalChatFileDownloads provides actions.downloads(tasks),
        content = content,
    )
}

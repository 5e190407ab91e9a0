package com.elderex.client.ui.chat

import android.widget.Toast
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.platform.LocalContext
import com.elderex.client.data.downloads.ArtifactDownloadManager
import com.elderex.client.data.error.artifactDownloadError
import com.elderex.client.data.network.HermesApiException
import com.elderex.client.data.video.ArtifactRangeRepository
import com.elderex.client.data.video.VideoPlayback
import com.elderex.client.domain.ChatFile
import com.elderex.client.ui.localization.LocalAppLanguage
import com.elderex.client.ui.localization.localizedMessage
import java.util.UUID
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch

/**
 * The chat's player for a video file of the transcript. It streams through the range repository of
 * the view model's download manager, the singleton Hilt gives, so playback holds the lease that
 * pauses managed downloads and shares their block cache; once a managed download of the file is
 * complete it plays that copy and offers it to an external player. Where the last viewing stopped
 * is kept per file in the view model for as long as the chat is open. Notes about the video belong
 * to this conversation and the file's path; "attach" puts the exported Markdown in the composer.
 */
@Composable
internal fun ChatVideoPlayer(vm: ChatViewModel, file: ChatFile, conversation: String, onDismiss: () -> Unit) {
    val context = LocalContext.current
    val language = LocalAppLanguage.current
    val scope = rememberCoroutineScope()
    val downloads: ArtifactDownloadManager? = vm.artifactDownloads
    val ranges: ArtifactRangeRepository? = downloads?.videoRanges
    val tasks by (downloads?.tasks ?: remember { MutableStateFlow(emptyList()) }).collectAsState()
    val completed = tasks.firstOrNull { it.remotePath == file.remotePath && it.deviceId.orEmpty() == vm.currentDeviceId.orEmpty() }
        ?.let { downloads?.completedFile(it) }
    val positionKey = file.remotePath ?: file.id
    suspend fun device(): String = vm.currentDeviceId ?: vm.accountSessions?.routingContext()?.deviceId
        ?: throw HermesApiException(401, "video owner unavailable")
    VideoPlayerDialog(
        name = file.name,
        prepare = {
            val start = vm.videoPositions[positionKey] ?: 0L
            val remember: (Long) -> Unit = { vm.videoPositions[positionKey] = it }
            if (completed != null) VideoPlayback(localFile = completed, initialPosition = start, rememberPosition = remember)
            else VideoPlayback(null, ranges, ranges!!.prepare(file, device()), start, remember)
        },
        download = {
            scope.launch {
                runCatching { downloads!!.schedule(downloads.enqueue(file, device())) }
                    .onFailure { Toast.makeText(context, artifactDownloadError(it).localizedMessage(language), Toast.LENGTH_SHORT).show() }
            }
        },
        onDismiss = onDismiss,
        downloaded = completed != null,
        openExternally = completed?.let { local ->
            { openCompletedVideo(context, local, file.mimeType) { Toast.makeText(context, it.localizedMessage(language), Toast.LENGTH_SHORT).show() } }
        },
        feedbackContext = vm.storedSessionId.takeIf { it.isNotBlank() }?.let { chat ->
            VideoFeedbackContext(scope = chat, reference = positionKey, conversation = conversation) { notes ->
                vm.attach(PendingAttachment(UUID.randomUUID().toString(), ByteArray(0), "text/markdown", notes.name, notes))
                null
            }
        },
    )
}

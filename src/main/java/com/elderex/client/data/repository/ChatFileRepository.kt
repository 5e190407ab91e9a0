package com.elderex.client.data.repository

import android.content.Context
import com.elderex.client.data.auth.AccountSessionManager
import com.elderex.client.data.network.GatewayRequestNotSentException
import com.elderex.client.data.network.HermesApiException
import com.elderex.client.data.network.HermesRestApi
import com.elderex.client.data.network.downloadArtifactFile
import com.elderex.client.data.network.fetchArtifactMetadata
import com.elderex.client.domain.ArtifactMetadata
import com.elderex.client.domain.ChatFile
import com.elderex.client.ui.chat.INLINE_PREVIEW_MAX_BYTES
import dagger.hilt.android.qualifiers.ApplicationContext
import java.io.File
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Files attached to chats. A file this device sent keeps a copy under `files/sent-files`, found
 * again by its remote path through [SentFileStore] (one record file per device), so reopening
 * the chat does not download it back. Downloads go to `cache/chat-files`.
 */
@Singleton
class ChatFileRepository @Inject constructor(
    @ApplicationContext private val context: Context,
    private val rest: HermesRestApi,
    private val accounts: AccountSessionManager,
) {
    private val sentDirectory: File get() = File(context.filesDir, "sent-files")
    private val sentRecords = SentFileStore(File(context.filesDir, "sent-file-records"))

    /** A copy already on this device: one this device sent, or an earlier download. */
    suspend fun cachedCopy(file: ChatFile, deviceId: String): File? = withContext(Dispatchers.IO) {
        val remote = file.remotePath ?: return@withContext null
        sentRecords.read(deviceId).lastOrNull { remote in it.references }?.cacheName
            ?.let { File(sentDirectory, it) }?.takeIf { it.isFile }
            ?: downloadTarget(file, remote, deviceId).takeIf { it.isFile }
    }

    /** Size and channel limits of the remote file; null when the gateway does not answer HEAD. */
    suspend fun metadata(file: ChatFile, deviceId: String): ArtifactMetadata? {
        val remote = file.remotePath ?: return null
        return withContext(Dispatchers.IO) { rest.fetchArtifactMetadata(remote, deviceId) }
    }

    /** Downloads the file whole (the direct channel's cap); a failed download leaves no file. */
    suspend fun download(file: ChatFile, deviceId: String = currentDevice()): File {
        val remote = file.remotePath ?: throw IllegalArgumentException("file ${file.id} has no remote path")
        val target = downloadTarget(file, remote, deviceId)
        return withContext(Dispatchers.IO) { rest.downloadArtifactFile(remote, null, deviceId, target, MAX_DOWNLOAD_BYTES) { _, _ -> } }
    }

    /**
     * Keeps the staged copy of a sent file (the share path stages it in the cache, which the
     * system may clear) and returns its new local path; null when nothing was staged.
     */
    suspend fun adoptSent(source: File?, remotePath: String, fileName: String, hostDeviceId: String?): String? =
        withContext(Dispatchers.IO) {
            if (source == null || !source.isFile) return@withContext null
            val target = File(sentDirectory, "${hash("${hostDeviceId.orEmpty()}\u0000$remotePath")}-${safeName(fileName)}")
            sentDirectory.mkdirs()
            if (!source.renameTo(target)) source.copyTo(target, overwrite = true)
            target.absolutePath
        }

    /**
     * Remembers [file] as sent from this device. It is found by its remote path and by the
     * reference text of the turn; a resend of the same attachment in the same session replaces it.
     */
    suspend fun rememberSent(file: ChatFile, refText: String, blobId: String, hostProfile: String, hostDeviceId: String?): ChatFile {
        val remote = file.remotePath ?: return file
        val record = SentFileRecord(
            references = listOf(remote, refText, "$hostProfile\u0000$blobId\u0000${file.id}").filter { it.isNotBlank() },
            remotePath = remote,
            name = file.name,
            mimeType = file.mimeType,
            cacheName = file.localPath?.let(::File)?.takeIf { it.parentFile == sentDirectory }?.name,
        )
        withContext(Dispatchers.IO) { sentRecords.put(hostDeviceId.orEmpty(), record) }
        return file
    }

    /**
     * The text of the HTML file at [path] that an inline preview shows, read whole but never past
     * [INLINE_PREVIEW_MAX_BYTES]; the staged copy goes once it is read.
     */
    suspend fun previewText(path: String, deviceId: String = currentDevice()): String = withContext(Dispatchers.IO) {
        val staged = File(File(context.cacheDir, "previews"), hash("$deviceId\u0000$path"))
        try {
            rest.downloadArtifactFile(path, null, deviceId, staged, INLINE_PREVIEW_MAX_BYTES) { _, _ -> }.readText()
        } catch (error: HermesApiException) {
            throw if (error.code == 413) InlinePreviewTooLargeException(path, INLINE_PREVIEW_MAX_BYTES) else error
        } finally {
            staged.delete()
        }
    }

    private fun currentDevice(): String = accounts.session.value?.selectedDeviceId
        ?: throw GatewayRequestNotSentException("no device selected")

    private fun downloadTarget(file: ChatFile, remote: String, deviceId: String) =
        File(File(context.cacheDir, "chat-files"), "${hash("$deviceId\u0000$remote")}-${safeName(file.name)}")

    private fun safeName(name: String) = name.replace(Regex("[^A-Za-z0-9._-]"), "_").takeLast(80)

    /** The first 16 bytes of the key's SHA-256, in hex. */
    private fun hash(key: String): String = sha256Hex(key).take(32)

    private companion object {
        const val MAX_DOWNLOAD_BYTES = 100L * 1024 * 1024
    }
}

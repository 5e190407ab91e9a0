package com.elderex.client.data.repository

import android.content.ContentValues
import android.content.Context
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Environment
import android.provider.MediaStore
import com.elderex.client.data.network.HermesRestApi
import com.elderex.client.data.network.downloadArtifact
import com.elderex.client.domain.ChatImage
import com.elderex.client.domain.ChatMessage
import dagger.hilt.android.qualifiers.ApplicationContext
import java.io.File
import java.io.FileNotFoundException
import java.util.Base64
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.sync.Semaphore
import kotlinx.coroutines.sync.withPermit
import kotlinx.coroutines.withContext

/** Where a gallery save landed. */
data class SavedChatImage(val uri: Uri)

/**
 * Images of chats, cached under `cache/chat-images`: outgoing images by id, history thumbnails
 * and originals by a hash of their profile and remote path, markdown images by a hash of their URL.
 */
@Singleton
class ChatMediaRepository @Inject constructor(
    @ApplicationContext private val context: Context,
    internal val rest: HermesRestApi,
) {
    /** Caps concurrent image downloads across history hydration and originals. */
    internal val downloads = Semaphore(DOWNLOAD_PERMITS)

    private val directory: File get() = File(context.cacheDir, "chat-images").apply { mkdirs() }

    /**
     * A history image gets a local thumbnail for display; one already on disk is only measured.
     * The profile is part of the cache name: two profiles may hold different files at one path.
     */
    suspend fun hydrate(image: ChatImage, profile: String?): ChatImage {
        image.localPath?.let(::File)?.takeIf { it.isFile && it.length() > 0 }?.let { return measured(image, it) }
        val remote = image.remotePath ?: return image
        val target = cacheFile("thumb\u0000${profile.orEmpty()}\u0000$remote")
        if (!target.isFile || target.length() == 0L) {
            withContext(Dispatchers.IO) { rest.downloadArtifact(remote, THUMB_WIDTH, target, MAX_IMAGE_BYTES) { _, _ -> } }
            trimCache()
        }
        return measured(image.copy(localPath = target.absolutePath), target)
    }

    /** Hydrates every message's images, in order, under the shared download cap. */
    suspend fun hydrateMessages(messages: List<ChatMessage>, profile: String?): List<ChatMessage> =
        coroutineScope { with(HydrateMessagesBlock(messages, this@ChatMediaRepository, profile)) { hydrateAll() } }

    /** Points [image] at [file], taking the type from the file's header when the image had none. */
    fun measured(image: ChatImage, file: File): ChatImage {
        val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        BitmapFactory.decodeFile(file.absolutePath, bounds)
        return image.copy(localPath = file.absolutePath, mimeType = image.mimeType ?: bounds.outMimeType)
    }

    /** Keeps the newest files within [MAX_CACHE_BYTES]; older ones are fetched again when needed. */
    fun trimCache() {
        var kept = 0L
        directory.listFiles()?.filter { it.isFile }?.sortedWith(LastModifiedDescending())?.forEach { file ->
            kept += file.length()
            if (kept > MAX_CACHE_BYTES) file.delete()
        }
    }

    /** Stores an image the user is sending, so the bubble shows it before the upload finishes. */
    suspend fun cacheOutgoing(id: String, bytes: ByteArray, mimeType: String): ChatImage = withContext(Dispatchers.IO) {
        val extension = imageExtensionOf(Base64.getEncoder().encodeToString(bytes.copyOf(minOf(bytes.size, 24))))
            ?: mimeType.substringAfter('/', "img")
        val target = File(directory, "out-${sha256Hex(id)}.$extension")
        target.writeBytes(bytes)
        trimCache()
        ChatImage(id = id, mimeType = mimeType, localPath = target.absolutePath)
    }

    /**
     * The full-size image: a remote one is downloaded once into the cache, under [profile] like its
     * thumbnail; a local one must exist.
     */
    suspend fun requiredOriginal(image: ChatImage, profile: String?): ChatImage {
        val remote = image.remotePath ?: return image.also { requireLocalImage(it) }
        return withContext(Dispatchers.IO) { OriginalImageFetch(cacheFile("orig\u0000${profile.orEmpty()}\u0000$remote").path, this@ChatMediaRepository, image, remote).fetch() }
    }

    fun requireLocalImage(image: ChatImage): File =
        image.localPath?.let(::File)?.takeIf { it.isFile } ?: throw FileNotFoundException("image ${image.id} is not on this device")

    suspend fun copyToUri(image: ChatImage, profile: String?, destination: Uri) {
        val source = requireLocalImage(requiredOriginal(image, profile))
        withContext(Dispatchers.IO) {
            val output = context.contentResolver.openOutputStream(destination) ?: throw FileNotFoundException(destination.toString())
            output.use { out -> source.inputStream().use { it.copyTo(out) } }
        }
    }

    /** Adds the original to Pictures through MediaStore; no storage permission is needed for an own insert. */
    suspend fun saveToGallery(image: ChatImage, profile: String?): SavedChatImage {
        val original = requiredOriginal(image, profile)
        val source = requireLocalImage(original)
        return withContext(Dispatchers.IO) {
            val values = ContentValues().apply {
                put(MediaStore.Images.Media.DISPLAY_NAME, source.name)
                put(MediaStore.Images.Media.MIME_TYPE, original.mimeType ?: "image/*")
                put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_PICTURES)
            }
            val resolver = context.contentResolver
            val uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values)
                ?: throw FileNotFoundException("gallery refused the image")
            try {
                (resolver.openOutputStream(uri) ?: throw FileNotFoundException(uri.toString()))
                    .use { out -> source.inputStream().use { it.copyTo(out) } }
            } catch (error: Exception) {
                resolver.delete(uri, null, null)
                throw error
            }
            SavedChatImage(uri)
        }
    }

    /** The cached copy of a markdown image, without touching the network. */
    fun cachedInlineImage(url: String): File? = cacheFile("inline\u0000$url").takeIf { it.isFile && it.length() > 0 }

    /** A markdown image: a web address is read directly, anything else is a gateway file path. */
    suspend fun loadInlineImage(url: String): File {
        cachedInlineImage(url)?.let { return it }
        val target = cacheFile("inline\u0000$url")
        downloads.withPermit {
            withContext(Dispatchers.IO) {
                if (url.startsWith("http://") || url.startsWith("https://")) {
                    rest.okHttp.newCall(okhttp3.Request.Builder().url(url).build()).execute().use { response ->
                        if (!response.isSuccessful) throw FileNotFoundException("$url: HTTP ${response.code}")
                        val temporary = File(target.path + ".tmp")
                        temporary.outputStream().use { response.body!!.byteStream().copyTo(it) }
                        check(temporary.renameTo(target)) { "inline image was not saved" }
                    }
                } else {
                    rest.downloadArtifact(url, null, target, MAX_IMAGE_BYTES) { _, _ -> }
                }
            }
        }
        trimCache()
        return target
    }

    private fun cacheFile(key: String) = File(directory, sha256Hex(key))

    private companion object {
        const val DOWNLOAD_PERMITS = 3
        const val THUMB_WIDTH = 1024
        const val MAX_IMAGE_BYTES = 50L * 1024 * 1024
        const val MAX_CACHE_BYTES = 128L * 1024 * 1024
    }
}

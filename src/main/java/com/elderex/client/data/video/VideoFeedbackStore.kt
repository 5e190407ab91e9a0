/*
 * Keeps one JSON document per key as a file in one directory. All reads and writes go through a
 * single mutex shared by every instance, and the file work runs on the IO dispatcher. read returns
 * an empty document when no file exists, refuses files over 32 MiB, and validates what it decodes.
 * write deletes the key's file when given null. Otherwise it writes to a temporary file, syncs it
 * and atomically moves it over the target.
 */
package com.elderex.client.data.video

import java.io.File
import java.nio.file.Files
import java.nio.file.StandardCopyOption
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.Json

/**
 * 视频反馈文档的持久化存储层。
 *
 * 每个文档按 key 分文件存储（`<key>.json`）。使用 [mutex] 串行化所有读写操作，
 * 写入采用「写临时文件 → fsync → 原子重命名」的策略防止数据损坏。
 *
 * @param directory 存储文件的目录，写入时若不存在会自动创建。
 */
internal class VideoFeedbackStore(
    private val directory: File,
) : VideoFeedbackStorage {
    /**
     * Because the mutex lives in the companion object, stores on different directories still wait
     * on each other.
     */
    companion object {
        /** 全局串行锁，所有实例的读写共用。 */
        private val mutex = Mutex()
    }

    private val json = Json {
        // JSON fields that the document type does not declare are skipped rather than failing the
        // decode.
        ignoreUnknownKeys = true
    }

    /** 根据缓存 key 定位对应的 JSON 文件，同时校验 key 的合法性（64 个小写十六进制字符）。 */
    private fun file(key: String): File {
        // Only exactly 64 characters from 0-9 and a-f pass, so a key cannot carry separators or
        // dots. Anything else throws IllegalArgumentException.
        require(Regex("[a-f0-9]{64}").matches(key))
        return File(directory, "$key.json")
    }

    override suspend fun read(key: String): VideoFeedbackDocument = mutex.withLock {
        withContext(Dispatchers.IO) {
            val target = file(key)
            // A key that was never written reads as a default document, not an error.
            if (!target.exists()) return@withContext VideoFeedbackDocument()
            // The limit is 33,554,432 bytes; a larger file throws before its text is loaded.
            require(target.length() <= 32 * 1024 * 1024)
            json.decodeFromString(VideoFeedbackDocument.serializer(), target.readText()).validated()
        }
    }

    override suspend fun write(key: String, document: VideoFeedbackDocument?) {
        mutex.withLock {
            withContext(Dispatchers.IO) {
                // No document left: the key's file goes.
                if (document == null) return@withContext file(key).delete().let { }
                document.validated()
                // Throws IllegalStateException when the directory is absent and cannot be created.
                check(directory.isDirectory || directory.mkdirs())
                val target = file(key)
                // The temporary file is created in the target directory so the move stays on one
                // file system, which an atomic move requires.
                val temporary = File.createTempFile("feedback-", ".tmp", directory)
                try {
                    temporary.outputStream().use {
                        it.write(
                            json.encodeToString(VideoFeedbackDocument.serializer(), document)
                                .toByteArray()
                        )
                        // Flushes the bytes to the device before the rename, so the target never
                        // names partly written data.
                        it.fd.sync()
                    }
                    Files.move(
                        temporary.toPath(),
                        target.toPath(),
                        StandardCopyOption.ATOMIC_MOVE,
                        StandardCopyOption.REPLACE_EXISTING,
                    )
                } finally {
                    // After a successful move this path no longer exists and the delete does
                    // nothing. After a failure it removes the leftover temporary file.
                    temporary.delete()
                }
            }
        }
    }
}

package com.elderex.client.data.downloads

import android.content.Context
import java.io.File
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.json.Json

/**
 * The download tasks, kept as one JSON file beside the downloads so tasks survive process death
 * and resume where they stopped. Written whole through a temporary file, so a crash mid-write
 * leaves the previous list.
 */
class ArtifactDownloadStore(context: Context) {
    private val file = File(context.filesDir, "attachment-downloads.json")
    private val json = Json { ignoreUnknownKeys = true }
    private val serializer = ListSerializer(ArtifactDownloadTask.serializer())
    private var cache: List<ArtifactDownloadTask>? = null

    @Synchronized
    fun all(): List<ArtifactDownloadTask> = cache ?: (
        if (file.isFile) runCatching { json.decodeFromString(serializer, file.readText()) }.getOrDefault(emptyList()) else emptyList()
    ).also { cache = it }

    @Synchronized
    fun put(task: ArtifactDownloadTask) {
        val next = all().filterNot { it.id == task.id } + task
        val temp = File(file.parentFile, "${file.name}.tmp")
        temp.writeText(json.encodeToString(serializer, next))
        if (!temp.renameTo(file)) error("download list not saved")
        cache = next
    }
}

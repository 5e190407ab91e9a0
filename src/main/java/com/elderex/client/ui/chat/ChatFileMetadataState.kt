/*
 * Keeps file-card info in a Compose state map keyed by each file's path pair; load runs the
 * inspector once per key, three at a time, and reject can flag a file at any point.
 */
package com.elderex.client.ui.chat

import androidx.compose.runtime.mutableStateMapOf

import com.elderex.client.domain.ArtifactMetadata
import com.elderex.client.domain.ChatFile

import kotlin.coroutines.cancellation.CancellationException

import kotlinx.coroutines.sync.Semaphore
import kotlinx.coroutines.sync.withPermit

/** Loads metadata for file cards, running at most three inspections at once. */
class ChatFileMetadataState(
    private val inspect: suspend (ChatFile) -> ArtifactMetadata?,
) {
    private val values = mutableStateMapOf<String, FileCardInfo>()
    private val inspected = mutableSetOf<String>()
    private val inFlight = mutableSetOf<String>()
    private val slots = Semaphore(3)

    /**
     * The NUL separator keeps pairs like ("a/b","c") and ("a","b/c") from sharing one key.
     */
    private fun key(file: ChatFile) = listOf(file.remotePath, file.localPath).joinToString("\u0000")

    /**
     * Until metadata is loaded, a negative size such as -1 becomes null, meaning unknown.
     */
    fun info(file: ChatFile) =
        values[key(file)] ?: FileCardInfo(sizeBytes = file.sizeBytes?.takeIf { it >= 0 })

    suspend fun load(file: ChatFile) {
        val fileKey = key(file)
        // Skips keys already done; inFlight.add returns false while another load of this key is
        // running.
        if (fileKey in inspected || !inFlight.add(fileKey)) return
        try {
            slots.withPermit {
                val metadata = inspect(file)
                if (metadata != null) {
                    // Carries over an earlier rejection, so calling reject before load still
                    // holds.
                    values[fileKey] =
                        FileCardInfo(
                            metadata.sizeBytes,
                            metadata.maxBytes,
                            values[fileKey]?.rejected == true,
                            metadata.independentDownloads,
                            true,
                        )
                }
            }
            inspected += fileKey
        } catch (cancelled: CancellationException) {
            // Cancellation is rethrown without marking the key inspected, so a later load retries;
            // finally still clears inFlight.
            throw cancelled
        } catch (e: Exception) {
            // A failed inspection still counts as done, so it is not retried.
            inspected += fileKey
        } finally {
            inFlight -= fileKey
        }
    }

    fun reject(file: ChatFile) {
        values[key(file)] = info(file).copy(rejected = true)
    }
}

/*
 * Gives an image a local copy of its remote file, downloading under the repository's download
 * semaphore only when no non-empty file exists there, then passing the updated image and file to
 * the repository's measured step.
 */
package com.elderex.client.data.repository

import com.elderex.client.domain.ChatImage
import kotlinx.coroutines.sync.withPermit
import java.io.File

class OriginalImageFetch(
  private val target: String,
  private val repository: ChatMediaRepository,
  private val image: ChatImage,
  private val remotePath: String,
) {
  suspend fun fetch(): ChatImage {
    val output = File(target)
    // Reuse a non-empty cached file; otherwise download it and trim the cache.
    if (!output.isFile || output.length() == 0L) {
      repository.downloads.withPermit { repository.rest.downloadArtifact(remotePath, output) }
      repository.trimCache()
    }
    // This runs on both cache hits and fresh downloads.
    return repository.measured(image.copy(localPath = output.absolutePath), output)
  }
}

/*
 * Releases any supported resource through the method its type offers: close for AutoCloseable,
 * shutdown-and-wait for executors, recycle for TypedArray, and release for retrievers and
 * MediaDrm.
 */
package com.elderex.client.data.video

import android.content.res.TypedArray
import android.media.MediaDrm
import android.media.MediaMetadataRetriever
import java.util.concurrent.ExecutorService

internal object AutoCloseableDispatcher {
    fun close(resource: Any?) {
        // Branches are tried in order, so a type matching several takes only the first; null and
        // unmatched types throw.
        when (resource) {
            is AutoCloseable -> resource.close()
            is ExecutorService -> AutoCloseableForwarder.shutdownAndAwait(resource)
            is TypedArray -> resource.recycle()
            is MediaMetadataRetriever -> resource.release()
            is MediaDrm -> resource.release()
            else -> IllegalArgumentThrower.fail(resource)
        }
    }
}

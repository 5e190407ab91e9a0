package com.elderex.client

import android.net.Uri
import com.elderex.client.ui.chat.PreparedAttachment
import com.elderex.client.ui.chat.prepareAttachment
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Reads a shared attachment on a background thread and returns the prepared attachment, or the
 * failure that stopped it. A shared image is named `shared-image.jpg`, any other file `shared-file`.
 */
internal suspend fun MainActivity.prepareSharedAttachment(
    attachmentUri: Uri,
    isImage: Boolean,
): Result<PreparedAttachment> = withContext(Dispatchers.IO) {
    // runCatching also catches CancellationException, so a cancelled read comes back as a failed
    // Result; callers must rethrow it themselves to keep cancellation working.
    runCatching {
        prepareAttachment(this@prepareSharedAttachment, attachmentUri, if (isImage) "shared-image.jpg" else "shared-file")
    }
}

package com.elderex.client.ui.chat

/** Size and download-limit details for a file card. */
data class FileCardInfo(
    val sizeBytes: Long? = null,
    val maxBytes: Long = 100L * 1024 * 1024,
    val rejected: Boolean = false,
    val independentDownloads: Boolean = false,
    val limitKnown: Boolean = false,
) {
    /**
     * A rejection always counts. An unknown size is treated as zero, so it never exceeds the
     * limit.
     */
    val tooLarge: Boolean get() = rejected || (limitKnown && (sizeBytes ?: 0L) > maxBytes)
}

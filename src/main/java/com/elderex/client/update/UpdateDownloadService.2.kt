package com.elderex.client.update

const val UPDATE_DOWNLOAD_ACTION_PAUSE = "com.elderex.client.update.PAUSE"
const val UPDATE_DOWNLOAD_ACTION_CANCEL = "com.elderex.client.update.CANCEL_DOWNLOAD"

fun formatUpdateBytes(bytes: Long): String =
    when {
        // Decimal units (1000, not 1024): 1_500_000 gives "1.5 MB"; KB rounds to whole numbers.
        bytes >= 1_000_000_000L -> "%.2f GB".format(bytes / 1_000_000_000.0)
        bytes >= 1_000_000L -> "%.1f MB".format(bytes / 1_000_000.0)
        bytes >= 1_000L -> "%.0f KB".format(bytes / 1_000.0)
        else -> "$bytes B"
    }

package com.elderex.client.data.repository

/**
 * An HTML file too large to show inline: a preview reads the whole file into the card's WebView,
 * so it stops at [limitBytes] instead of filling memory. Not worth retrying; the file card still
 * opens the file itself.
 */
class InlinePreviewTooLargeException(val path: String, val limitBytes: Long) :
    Exception("$path is larger than $limitBytes bytes")

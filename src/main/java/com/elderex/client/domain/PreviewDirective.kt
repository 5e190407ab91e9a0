package com.elderex.client.domain

/**
 * A `::preview{file=… height=…}` directive of an assistant reply. [initialHeight] is already
 * clamped by previewFrameHeight; null lets the card use its default height.
 */
data class PreviewDirective(
    val file: String,
    val initialHeight: Int?,
)

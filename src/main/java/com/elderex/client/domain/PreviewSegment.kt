/*
 * Pieces of text, split around previews, in reading order.
 */
package com.elderex.client.domain

sealed interface PreviewSegment {
    data class Preview(val directive: PreviewDirective) : PreviewSegment
    data class Prose(val text: String) : PreviewSegment
}

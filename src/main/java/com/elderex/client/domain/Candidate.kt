/*
 * Pairs an integer range with the preview directive that applies to it.
 */
package com.elderex.client.domain

import kotlin.ranges.IntRange

private data class Candidate(
    val range: IntRange,
    val directive: PreviewDirective
)

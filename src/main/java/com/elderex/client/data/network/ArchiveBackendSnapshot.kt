/*
 * Module-internal value pairing an integer generation with a SessionArchiveMode, compared by both
 * fields.
 */
package com.elderex.client.data.network

internal data class ArchiveBackendSnapshot(
    val generation: Int,
    val mode: SessionArchiveMode,
)

/*
 * Serializable note form that keeps start and end as strings, with a draftKey that defaults to a
 * fresh random UUID per instance.
 */
package com.elderex.client.data.video

import java.util.UUID
import kotlinx.serialization.Serializable

@Serializable
data class VideoNoteDraft(
    val id: String? = null,
    val start: String,
    val end: String = "",
    val range: Boolean = false,
    val text: String = "",
    val draftKey: String = UUID.randomUUID().toString(),
    val retained: Boolean = false,
)

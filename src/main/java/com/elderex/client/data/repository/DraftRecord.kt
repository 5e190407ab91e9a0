package com.elderex.client.data.repository

import kotlinx.serialization.Serializable

/**
 * A single persisted draft: {v,token,text,updatedAt,owner}. Stored as an
 * element of the JSON list produced by [encodeDrafts].
 */
@Serializable
data class DraftRecord(
    val v: Int = DRAFT_RECORD_VERSION,
    val token: String = "",
    val text: String = "",
    val updatedAt: Long = 0L,
    val owner: String = "",
)

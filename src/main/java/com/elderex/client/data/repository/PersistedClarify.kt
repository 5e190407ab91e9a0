package com.elderex.client.data.repository

import kotlinx.serialization.Serializable

/** An open clarification kept with the session phase, so its questions survive process death. */
@Serializable
data class PersistedClarify(
    val requestId: String = "",
    val questions: List<PersistedQuestion> = emptyList(),
)

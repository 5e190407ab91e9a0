package com.elderex.client.ui.chat

import com.elderex.client.data.repository.PersistedQuestion

/**
 * Questions the agent asked before it can go on. The questions keep the persisted shape, so an
 * open clarification survives process death with the session phase unchanged.
 */
data class ClarifyRequest(
    val requestId: String,
    val questions: List<PersistedQuestion>,
    val serverRequest: Boolean = false,
)

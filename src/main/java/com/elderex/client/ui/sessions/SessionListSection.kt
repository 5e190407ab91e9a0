/*
 * Groups sessions under an id and label with a tone and an optional note, defaulting to null.
 */
package com.elderex.client.ui.sessions

import com.elderex.client.domain.Session
import com.elderex.client.ui.components.SectionTone

internal data class SessionListSection(
    val id: String,
    val label: String,
    val tone: SectionTone,
    val sessions: List<Session>,
    val note: String? = null
)

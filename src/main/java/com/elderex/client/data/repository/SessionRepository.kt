package com.elderex.client.data.repository

import com.elderex.client.domain.Session

/** A session is user-facing iff it received at least one message and its
 * source is not in [SessionRepository.EXCLUDED_SOURCES]. */
internal fun Session.isInteractive(): Boolean =
    messageCount > 0 && (source == null || source !in SessionRepository.EXCLUDED_SOURCES)

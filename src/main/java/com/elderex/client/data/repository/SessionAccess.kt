package com.elderex.client.data.repository

/**
 * Snapshot of who else (if anyone) may be driving this session.
 */
data class SessionAccess(
    val state: SessionAccessState,
    val running: Boolean?,
    val writable: Boolean?,
    /** Which surface holds the session, if known. */
    val ownerSurface: String?,
)

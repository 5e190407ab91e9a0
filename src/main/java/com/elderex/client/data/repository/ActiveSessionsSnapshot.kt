/*
 * Wraps the active-sessions list so the whole set travels as one value.
 */
package com.elderex.client.data.repository

data class ActiveSessionsSnapshot(val sessions: List<ActiveSession>)

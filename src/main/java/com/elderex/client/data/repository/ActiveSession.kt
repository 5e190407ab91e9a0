/*
 * Pairs a session's runtime id and stored id with its current status.
 */
package com.elderex.client.data.repository

data class ActiveSession(val runtimeId: String, val storedId: String, val status: ActiveSessionStatus)

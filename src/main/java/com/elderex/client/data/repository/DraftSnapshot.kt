package com.elderex.client.data.repository

import kotlinx.coroutines.flow.Flow

/** Suspending storage contract for per-session message drafts. */
interface DraftSnapshot {
    /** Tokens that currently have a persisted draft. */
    val tokens: Flow<Set<String>>

    /** Reads the persisted draft for [token]. */
    suspend fun read(token: String): String?

    /** Persists or replaces the draft for [token]. */
    suspend fun save(token: String, text: String, now: Long = System.currentTimeMillis())

    /** Removes the draft for [token]. */
    suspend fun clear(token: String)

    /** Returns a view scoped to [owner]; by default this same instance. */
    fun forOwner(owner: String): DraftSnapshot = this
}

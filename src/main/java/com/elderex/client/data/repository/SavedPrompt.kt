package com.elderex.client.data.repository

import kotlinx.serialization.Serializable

/** A single saved prompt template. */
@Serializable
data class SavedPrompt(
    /** Stable identity for this template. */
    val id: String,
    /** Human-readable label. */
    val title: String,
    /** The full prompt body. */
    val body: String,
)

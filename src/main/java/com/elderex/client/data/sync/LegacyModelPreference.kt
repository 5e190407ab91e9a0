package com.elderex.client.data.sync

/**
 * reasoning is null when no recognised preset was stored.
 */
data class LegacyModelPreference(val provider: String, val model: String, val favorite: Boolean, val reasoning: String?)

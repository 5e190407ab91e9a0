package com.elderex.client.data.sync

/**
 * reasoning is null when no recognised preset was stored; [hidden] is whether the model was hidden
 * on this device (an import of presets alone shows every model again).
 */
data class LegacyModelPreference(val provider: String, val model: String, val favorite: Boolean, val reasoning: String?, val hidden: Boolean = false)

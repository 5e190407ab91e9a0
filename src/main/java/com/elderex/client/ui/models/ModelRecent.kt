package com.elderex.client.ui.models

/** A model the user switched to lately, as the model sheet offers it again. */
data class ModelRecent(val provider: String, val model: String)

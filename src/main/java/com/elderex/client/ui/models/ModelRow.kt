/*
 * Bundles one provider's model with its labels and flags; presetEffort defaults to null, available
 * to true, hidden to false.
 */
package com.elderex.client.ui.models

data class ModelRow(
    val provider: String,
    val providerLabel: String,
    val model: String,
    val isFavorite: Boolean,
    val isCurrent: Boolean,
    val presetEffort: String? = null,
    val available: Boolean = true,
    val isHidden: Boolean = false,
)

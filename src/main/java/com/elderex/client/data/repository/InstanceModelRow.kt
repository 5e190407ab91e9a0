/*
 * Serializable record of one provider and model, with favorite and hidden flags and their revision
 * strings.
 */
package com.elderex.client.data.repository

import kotlinx.serialization.Serializable

/**
 * Only hidden is nullable, so a row may omit it while favorite is required.
 */
@Serializable
data class InstanceModelRow(
    val provider: String,
    val model: String,
    val favorite: Boolean,
    val hidden: Boolean?,
    val favoriteRevision: String,
    val hiddenRevision: String,
)

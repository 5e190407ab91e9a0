/*
 * Serializable entry for a sent file, matched by its references and stored per scope.
 */
package com.elderex.client.data.repository

import kotlinx.serialization.Serializable

@Serializable
internal data class SentFileRecord(
    val references: List<String>,
    val remotePath: String,
    val name: String,
    val mimeType: String?,
    val cacheName: String?
)

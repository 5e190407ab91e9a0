/*
 * Holds a provider and model pair with an optional display label that defaults to null.
 */
package com.elderex.client.data.network

data class ModelOptionDto(
    val provider: String,
    val model: String,
    val label: String? = null,
)

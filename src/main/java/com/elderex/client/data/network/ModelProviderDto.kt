package com.elderex.client.data.network

import kotlinx.serialization.Serializable

/** A model provider of the gateway's catalog: [slug] is what config and model switches name. */
@Serializable
data class ModelProviderDto(
    val slug: String,
    val name: String = slug,
    val models: List<String> = emptyList(),
)

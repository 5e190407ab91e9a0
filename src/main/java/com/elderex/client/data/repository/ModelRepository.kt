package com.elderex.client.data.repository

import com.elderex.client.data.network.HermesRestApi
import com.elderex.client.data.network.ModelProviderDto
import kotlinx.serialization.Serializable

/** Models the gateway offers. */
class ModelRepository(
    private val rest: HermesRestApi,
) {
    /** The providers, with their models, that [profile] may switch to. */
    suspend fun providers(profile: String?): List<ModelProviderDto> =
        rest.json.decodeFromString(ModelCatalogDto.serializer(), rest.getRaw("/api/models" + rest.profileParam(profile, first = true))).providers

    @Serializable
    private data class ModelCatalogDto(val providers: List<ModelProviderDto> = emptyList())
}

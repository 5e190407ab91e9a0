package com.elderex.client.data.repository

import com.elderex.client.data.network.HermesRestApi
import com.elderex.client.data.network.SendTransportOwner
import com.elderex.client.data.network.putConfig
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.jsonObject

/**
 * Read-modify-write over the server config via REST: fetch the config object,
 * adjust it, and put the full object back.
 */
class ConfigRepository(private val rest: HermesRestApi) {

    suspend fun get(profile: String? = null): JsonObject = rest.getConfig(profile)

    /** GET → mutate → PUT of the whole config object. */
    suspend fun update(profile: String? = null, mutate: (MutableMap<String, JsonElement>) -> Unit) {
        // The whole object is fetched and written back, so a concurrent change made between these
        // calls is overwritten.
        val current = rest.getConfig(profile)
        val updated = current.toMutableMap()
        mutate(updated)
        // Keys removed by mutate are absent from the PUT body.
        rest.putConfig(JsonObject(updated), profile)
    }

    suspend fun updateSection(section: String, newValue: JsonObject, profile: String? = null) =
        update(profile) { it[section] = newValue }

    fun section(config: JsonObject, name: String): JsonObject? =
        config[name] as? JsonObject ?: runCatching { config[name]?.jsonObject }.getOrNull()

    /**
     * The config read for a draft's default model: [send] rides in the coroutine context, so the
     * read is refused once the draft's route is no longer current.
     */
    internal suspend fun getDraftConfig(profile: String, send: SendTransportOwner): JsonObject =
        withContext(send) { rest.getConfig(profile) }

    // ---- convenience mutations ----

    suspend fun setProfileModel(name: String, provider: String, model: String) {
        // Goes straight to its REST call, not through the read-modify-write in update.
        rest.setProfileModel(name, provider, model)
    }

}

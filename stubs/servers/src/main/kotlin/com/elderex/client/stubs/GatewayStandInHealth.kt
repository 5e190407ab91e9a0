// Cron jobs and messaging channels on the gateway stand-in, as the health strip reads them.
package com.elderex.client.stubs

import com.elderex.client.stubs.StandInServer.Companion.json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.RecordedRequest

/**
 * Each profile's cron jobs and messaging channels, kept in memory in the gateway's own field names
 * (`last_status`, `next_run_at`, `needs_attention`, …). Jobs and channels are added with [putCronJob]
 * and [putPlatform], the way the gateway's own configuration would hold them. Called under the
 * gateway's lock.
 */
class GatewayStandInHealth {
    private val jobs = LinkedHashMap<Pair<String, String>, JsonObject>()
    private val platforms = LinkedHashMap<Pair<String, String>, JsonObject>()

    /** Adds or replaces the job with this `id` under [profile]. */
    fun putCronJob(profile: String, job: JsonObject) = synchronized(this) { jobs[profile to id(job)] = job }

    /** Adds or replaces the channel with this `id` under [profile]. */
    fun putPlatform(profile: String, platform: JsonObject) = synchronized(this) { platforms[profile to id(platform)] = platform }

    /** `GET /api/cron/jobs` and `GET /api/messaging/platforms`, of `?profile=` or the default profile. */
    internal fun route(request: RecordedRequest, path: String): MockResponse? = synchronized(this) {
        if (request.method != "GET") return null
        val profile = request.requestUrl!!.queryParameter("profile") ?: "default"
        when (path) {
            "/api/cron/jobs" -> json(buildJsonObject { put("jobs", JsonArray(jobs.filterKeys { it.first == profile }.values.toList())) })
            "/api/messaging/platforms" ->
                json(buildJsonObject { put("platforms", JsonArray(platforms.filterKeys { it.first == profile }.values.toList())) })
            else -> null
        }
    }

    private fun id(item: JsonObject): String = (item["id"] as JsonPrimitive).content
}

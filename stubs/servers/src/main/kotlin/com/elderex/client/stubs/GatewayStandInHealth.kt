// Cron jobs and messaging channels on the gateway stand-in, as the health strip reads them.
package com.elderex.client.stubs

import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.booleanOrNull
import kotlinx.serialization.json.contentOrNull

/**
 * Puts cron jobs and messaging channels in place in the gateway's own field names (`last_status`,
 * `next_run_at`, `state`, …), the way the gateway's own configuration would hold them. They land in
 * the one store each has: the jobs in [GatewayStandInTools] (`/api/cron/jobs`), the channels in
 * [MessagingPlatformsStandIn] (`/api/messaging/platforms`, whose verdict `needs_attention` follows
 * the state).
 */
class GatewayStandInHealth internal constructor(
    private val messaging: MessagingPlatformsStandIn,
    private val tools: GatewayStandInTools,
    private val lock: Any,
) {
    /** Adds or replaces the job with this `id` under [profile]. */
    fun putCronJob(profile: String, job: JsonObject) = synchronized(lock) { tools.putJob(profile, job) }

    /** Adds or replaces the channel with this `id`; channels are the gateway's, whatever the [profile]. */
    fun putPlatform(profile: String, platform: JsonObject) {
        fun text(key: String) = (platform[key] as? JsonPrimitive)?.contentOrNull
        val id = text("id")!!
        messaging.report(
            id, text("name") ?: id, (platform["enabled"] as? JsonPrimitive)?.booleanOrNull ?: false,
            text("state") ?: "unknown", text("error_message"),
        )
    }
}

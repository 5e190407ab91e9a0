// Gateway stand-in, tools area: the model catalog, cron jobs with their runs and delivery targets,
// the messaging platforms' test (over MessagingPlatformsStandIn), and toolsets, per profile in memory (GatewayStandIn dispatches here).
package com.elderex.client.stubs

import com.elderex.client.stubs.StandInServer.Companion.error
import com.elderex.client.stubs.StandInServer.Companion.json
import java.time.Instant
import java.util.UUID
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.booleanOrNull
import kotlinx.serialization.json.buildJsonArray
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.put
import okhttp3.mockwebserver.MockResponse

/**
 * The tools side of the gateway stand-in. A triggered cron job runs at once: the run's output is
 * built from the job's prompt, and the job's last run, status and run list move with it.
 */
internal class GatewayStandInTools(private val messaging: MessagingPlatformsStandIn, private val profiles: () -> Set<String>) {

    private class Job(val id: String, val profile: String) {
        var name = ""
        var schedule = ""
        var prompt = ""
        var deliver = "local"
        var enabled = true
        var lastRunAt: String? = null
        var lastStatus: String? = null
        var lastError: String? = null
        var nextRunAt: String? = null
        var running = false
        val runs = mutableListOf<JsonObject>()
    }

    private val jobs = LinkedHashMap<String, Job>()
    /** Disabled toolsets per profile; every toolset of [TOOLSETS] is on until switched off. */
    private val disabledToolsets = HashMap<String, MutableSet<String>>()

    fun handles(path: String): Boolean = PREFIXES.any { path == it || path.startsWith("$it/") }

    fun route(method: String, path: String, profileParam: String?, body: String): MockResponse {
        val profile = profileParam ?: "default"
        if (profile !in profiles()) return error(404, GatewayStandIn.NOT_FOUND)
        val parts = path.removePrefix("/api/").split('/')
        return when {
            path == "/api/models" -> json(buildJsonObject {
                put("providers", buildJsonArray {
                    CATALOG.forEach { (slug, models) ->
                        add(buildJsonObject { put("slug", slug); put("name", slug); put("models", buildJsonArray { models.forEach { add(JsonPrimitive(it)) } }) })
                    }
                })
            })
            path == "/api/cron/targets" -> json(buildJsonObject {
                put("targets", buildJsonArray {
                    messaging.targets().forEach { (id, name) -> add(buildJsonObject { put("id", id); put("name", name) }) }
                })
            })
            path == "/api/cron/jobs" && method == "GET" ->
                json(buildJsonObject { put("jobs", buildJsonArray { jobs.values.filter { it.profile == profile }.forEach { add(it.toJson()) } }) })
            path == "/api/cron/jobs" && method == "POST" -> {
                val job = Job(UUID.randomUUID().toString().take(8), profile)
                edit(job, body) ?: return error(400, GatewayStandIn.BAD_REQUEST)
                jobs[job.id] = job
                json(job.toJson())
            }
            parts[0] == "cron" && parts.getOrNull(1) == "jobs" -> cronJob(method, parts.drop(2), profile, body)
            parts.size == 4 && parts[1] == "platforms" && parts[3] == "test" && method == "POST" -> messaging.test(parts[2])
            path == "/api/tools/toolsets" -> json(buildJsonObject {
                put("toolsets", buildJsonArray { TOOLSETS.keys.forEach { add(toolset(it, profile)) } })
            })
            parts.size == 3 && parts[1] == "toolsets" && method == "PUT" -> {
                val name = parts[2].takeIf { it in TOOLSETS } ?: return error(404, GatewayStandIn.NOT_FOUND)
                val enabled = (Json.parseToJsonElement(body.ifBlank { "{}" }) as JsonObject)["enabled"]
                    ?.let { (it as? JsonPrimitive)?.booleanOrNull } ?: return error(400, GatewayStandIn.BAD_REQUEST)
                val off = disabledToolsets.getOrPut(profile) { mutableSetOf() }
                if (enabled) off -= name else off += name
                json(toolset(name, profile))
            }
            else -> error(404, GatewayStandIn.NOT_FOUND)
        }
    }

    /** `GET`/`PUT`/`DELETE /api/cron/jobs/{id}`, `POST …/{pause|resume|trigger}`, `GET …/runs`. */
    private fun cronJob(method: String, rest: List<String>, profile: String, body: String): MockResponse {
        val job = jobs[rest.firstOrNull()]?.takeIf { it.profile == profile } ?: return error(404, GatewayStandIn.NOT_FOUND)
        return when (method to rest.getOrNull(1)) {
            "GET" to null -> json(job.toJson())
            "PUT" to null -> edit(job, body)?.let { json(job.toJson()) } ?: error(400, GatewayStandIn.BAD_REQUEST)
            "DELETE" to null -> { jobs.remove(job.id); json(buildJsonObject { put("deleted", job.id) }) }
            "POST" to "pause" -> { job.enabled = false; json(job.toJson()) }
            "POST" to "resume" -> { job.enabled = true; json(job.toJson()) }
            "POST" to "trigger" -> {
                val now = Instant.now().toString()
                job.runs.add(0, buildJsonObject {
                    put("id", "run-${job.runs.size + 1}"); put("started_at", now); put("status", "ok")
                    put("output", "Ran: ${job.prompt}")
                })
                job.lastRunAt = now
                job.lastStatus = "ok"
                job.lastError = null
                json(job.toJson())
            }
            "GET" to "runs" -> json(buildJsonObject { put("runs", buildJsonArray { job.runs.forEach { add(it) } }) })
            else -> error(405, GatewayStandIn.BAD_REQUEST)
        }
    }

    /** A job as the gateway's configuration holds it (GatewayStandInHealth.putCronJob). */
    fun putJob(profile: String, fields: JsonObject) {
        fun text(key: String) = (fields[key] as? JsonPrimitive)?.contentOrNull
        val job = Job(text("id")!!, profile)
        job.name = text("name").orEmpty()
        job.schedule = text("schedule").orEmpty()
        job.prompt = text("prompt").orEmpty()
        job.deliver = text("deliver") ?: "local"
        job.enabled = (fields["enabled"] as? JsonPrimitive)?.booleanOrNull ?: true
        job.lastRunAt = text("last_run_at")
        job.lastStatus = text("last_status")
        job.lastError = text("last_error")
        job.nextRunAt = text("next_run_at")
        job.running = (fields["is_running"] as? JsonPrimitive)?.booleanOrNull ?: false
        jobs[job.id] = job
    }

    /** Applies a create/update body; null when it lacks a prompt or a 5-field schedule. */
    private fun edit(job: Job, body: String): Job? {
        val fields = Json.parseToJsonElement(body.ifBlank { "{}" }) as JsonObject
        fun text(key: String) = (fields[key] as? JsonPrimitive)?.contentOrNull
        val prompt = text("prompt")?.takeIf { it.isNotBlank() } ?: return null
        val schedule = text("schedule")?.trim()?.takeIf { it.split(Regex("\\s+")).size == 5 } ?: return null
        val deliver = text("deliver") ?: "local"
        if (deliver != "local" && messaging.targets().none { it.first == deliver }) return null
        job.name = text("name").orEmpty()
        job.prompt = prompt
        job.schedule = schedule
        job.deliver = deliver
        return job
    }

    private fun Job.toJson() = buildJsonObject {
        put("id", id); put("name", name); put("schedule", schedule); put("prompt", prompt); put("deliver", deliver)
        put("enabled", enabled); put("last_run_at", lastRunAt); put("last_status", lastStatus); put("last_error", lastError)
        put("next_run_at", nextRunAt); put("is_running", running)
    }

    private fun toolset(name: String, profile: String) = buildJsonObject {
        put("name", name); put("label", name.replaceFirstChar { it.uppercase() })
        put("enabled", name !in disabledToolsets[profile].orEmpty())
        put("tools", buildJsonArray { TOOLSETS.getValue(name).forEach { add(JsonPrimitive(it)) } })
    }

    companion object {
        private val PREFIXES = listOf("/api/models", "/api/cron", "/api/messaging", "/api/tools")
        /** The providers the stand-in's sessions can switch to; the first is the config's default. */
        val CATALOG = linkedMapOf(
            GatewayStandIn.DEFAULT_PROVIDER to listOf(GatewayStandIn.DEFAULT_MODEL, "echo-large"),
            "mirror" to listOf("reverse", "upper"),
        )
        private val TOOLSETS = linkedMapOf(
            "files" to listOf("read_file", "write_file", "path_complete"),
            "web" to listOf("fetch"),
            "terminal" to listOf("shell"),
        )
    }
}

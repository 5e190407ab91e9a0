// The gateway stand-in's projects and its view of the machine's folders: the `project.*` and `fs.*` RPC methods.
package com.elderex.client.stubs

import java.util.UUID
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.add
import kotlinx.serialization.json.buildJsonArray
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.put

/**
 * Projects in memory: a name and the folders its sessions run in. The folders the stand-in knows are the
 * workspace, every session's and project's folder and their parents; [folders] reads the session ones.
 * [moveSession] points a session at a folder and says whether the session exists.
 */
internal class GatewayStandInProjects(
    private val folders: () -> Collection<String>,
    private val defaultCwd: (profile: String) -> String,
    private val moveSession: (sessionId: String, folder: String) -> Boolean,
) {
    private class Project(val id: String, var name: String, val folders: MutableList<String>)

    private val projects = LinkedHashMap<String, Project>()

    /** The answer to [method], or null when it is not a project or folder method. */
    fun call(method: String, params: JsonObject): JsonElement? = when (method) {
        "project.list" -> buildJsonObject { put("projects", buildJsonArray { projects.values.forEach { add(it.toJson()) } }) }
        "project.create" -> {
            val name = params.text("name")
            val path = params.text("path")
            if (name == null || path == null) throw GatewayStandIn.RpcError(-32602, "name and path are required")
            val project = Project("p-" + UUID.randomUUID().toString().take(8), name, mutableListOf(path.trimEnd('/')))
            projects[project.id] = project
            result(project)
        }
        "project.rename" -> project(params).let { project ->
            project.name = params.text("name") ?: throw GatewayStandIn.RpcError(-32602, "name is required")
            result(project)
        }
        "project.delete" -> {
            projects.remove(project(params).id)
            buildJsonObject { }
        }
        "project.add_folder" -> project(params).let { project ->
            val path = params.text("path")?.trimEnd('/') ?: throw GatewayStandIn.RpcError(-32602, "path is required")
            if (path !in project.folders) project.folders += path
            result(project)
        }
        "project.move_session" -> project(params).let { project ->
            val sessionId = params.text("session_id") ?: throw GatewayStandIn.RpcError(-32602, "session_id is required")
            if (!moveSession(sessionId, project.folders.first())) throw GatewayStandIn.RpcError(4001, "unknown session $sessionId")
            result(project)
        }
        "fs.list" -> {
            val path = (params.text("path") ?: "/").trimEnd('/').ifEmpty { "/" }
            val known = knownFolders()
            if (path != "/" && path !in known) throw GatewayStandIn.RpcError(4004, "no such folder $path")
            val prefix = if (path == "/") "/" else "$path/"
            val children = known.filter { it.startsWith(prefix) && it.length > prefix.length && '/' !in it.substring(prefix.length) }
            buildJsonObject {
                put("entries", buildJsonArray {
                    children.sorted().forEach { child ->
                        add(buildJsonObject { put("name", child.substringAfterLast('/')); put("path", child); put("isDirectory", true) })
                    }
                })
            }
        }
        "fs.default_cwd" -> buildJsonObject { put("cwd", defaultCwd(params.text("profile") ?: "default")) }
        else -> null
    }

    /** Every known folder and each of its parents, less the root. */
    private fun knownFolders(): Set<String> =
        (folders() + projects.values.flatMap { it.folders }).flatMap { folder ->
            val parts = folder.trim('/').split('/').filter { it.isNotEmpty() }
            parts.indices.map { "/" + parts.take(it + 1).joinToString("/") }
        }.toSet()

    private fun project(params: JsonObject): Project =
        projects[params.text("project_id")] ?: throw GatewayStandIn.RpcError(4004, "unknown project")

    private fun result(project: Project) = buildJsonObject { put("project", project.toJson()) }

    private fun Project.toJson() = buildJsonObject {
        put("id", id); put("name", name)
        put("folders", buildJsonArray {
            folders.forEachIndexed { index, path ->
                add(buildJsonObject { put("path", path); put("label", path.substringAfterLast('/')); put("is_primary", index == 0) })
            }
        })
    }

    private fun JsonObject.text(key: String): String? = (this[key] as? JsonPrimitive)?.contentOrNull?.takeIf { it.isNotBlank() }
}

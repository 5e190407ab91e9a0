package com.elderex.client.data.repository

import com.elderex.client.data.network.FsDefaultCwdDto
import com.elderex.client.data.network.FsEntryDto
import com.elderex.client.data.network.HermesGatewayClient
import com.elderex.client.data.network.ProjectMutationResultDto
import com.elderex.client.data.network.ProjectRowDto
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject

/** Projects read over the gateway WebSocket. */
class ProjectsRepository(
    private val client: HermesGatewayClient,
    private val json: Json,
) {
    /** The gateway's projects, each with the folders its sessions run in. */
    suspend fun list(): List<ProjectRowDto> =
        json.decodeFromJsonElement(ListSerializer(ProjectRowDto.serializer()), field(client.call("project.list"), "projects"))

    /** A new project named [name] whose primary folder is [folder]. */
    suspend fun create(name: String, folder: String): ProjectRowDto? =
        mutate("project.create", buildJsonObject { put("name", JsonPrimitive(name)); put("path", JsonPrimitive(folder)) })

    suspend fun rename(projectId: String, name: String): ProjectRowDto? =
        mutate("project.rename", buildJsonObject { put("project_id", JsonPrimitive(projectId)); put("name", JsonPrimitive(name)) })

    /** Removes the project only; its folders and the sessions in them stay. */
    suspend fun delete(projectId: String) {
        client.call("project.delete", buildJsonObject { put("project_id", JsonPrimitive(projectId)) })
    }

    suspend fun addFolder(projectId: String, path: String): ProjectRowDto? =
        mutate("project.add_folder", buildJsonObject { put("project_id", JsonPrimitive(projectId)); put("path", JsonPrimitive(path)) })

    /** Moves the session into the project: the gateway runs it in the project's primary folder from then on. */
    suspend fun moveSession(projectId: String, sessionId: String, profile: String?): ProjectRowDto? =
        mutate("project.move_session", buildJsonObject {
            put("project_id", JsonPrimitive(projectId))
            put("session_id", JsonPrimitive(sessionId))
            profile?.let { put("profile", JsonPrimitive(it)) }
        })

    /** The folders and files directly inside [path], as the gateway's machine sees them. */
    suspend fun listFolder(path: String): List<FsEntryDto> =
        json.decodeFromJsonElement(
            ListSerializer(FsEntryDto.serializer()),
            field(client.call("fs.list", buildJsonObject { put("path", JsonPrimitive(path)) }), "entries"),
        )

    /** Where the gateway starts a session that names no folder; the folder picker opens there. */
    suspend fun defaultCwd(profile: String?): FsDefaultCwdDto =
        json.decodeFromJsonElement(
            FsDefaultCwdDto.serializer(),
            client.call("fs.default_cwd", buildJsonObject { profile?.let { put("profile", JsonPrimitive(it)) } }),
        )

    private suspend fun mutate(method: String, params: JsonObject): ProjectRowDto? =
        json.decodeFromJsonElement(ProjectMutationResultDto.serializer(), client.call(method, params)).project

    private fun field(result: kotlinx.serialization.json.JsonElement, name: String) =
        (result as? JsonObject)?.get(name) ?: throw IllegalStateException("gateway answer lacks $name")
}

package com.elderex.client.data.repository

import com.elderex.client.data.network.ProjectRowDto
import com.elderex.client.domain.Session
import kotlinx.coroutines.flow.first

/** One project of the tree: its sessions (active ones, newest first) and whether it is folded shut. */
data class ProjectNode(
    val project: ProjectRowDto,
    val sessions: List<Session>,
    val collapsed: Boolean,
)

/** Projects joined with their sessions and local preferences. */
class ProjectCatalog(
    private val projects: ProjectsRepository,
    private val sessions: SessionRepository,
    private val profiles: ProfileManager,
    private val prefs: ProjectPrefsStore,
) {
    /** The gateway's projects. */
    suspend fun projects(): List<ProjectRowDto> = projects.list()

    /**
     * Every project with the unarchived sessions that run in one of its folders. [deviceId] is the
     * routed device, stamped on the rows as the session list does, so a row opens on its device.
     */
    suspend fun tree(deviceId: String?): List<ProjectNode> {
        val rows = projects.list()
        val listed = sessions.listAllProfiles().filterNot { it.archived }.map { it.copy(deviceId = deviceId) }
        val collapsed = prefs.collapsed.first()
        return rows.map { project ->
            ProjectNode(
                project,
                listed.filter { projectOf(it, rows)?.id == project.id }.sortedByDescending { it.lastActive ?: 0L },
                project.id in collapsed,
            )
        }
    }

    /** The active profile, whose default folder a new project starts from. */
    fun activeProfile(): String? = profiles.active.value.takeIf { it.isNotBlank() }
}

/**
 * The project whose folder holds the session's working directory; the deepest folder wins when
 * projects nest.
 */
fun projectOf(session: Session, projects: List<ProjectRowDto>): ProjectRowDto? {
    val cwd = session.cwd?.trimEnd('/') ?: return null
    return projects.flatMap { project -> project.folders.map { project to it.path.trimEnd('/') } }
        .filter { (_, path) -> cwd == path || cwd.startsWith("$path/") }
        .maxByOrNull { (_, path) -> path.length }
        ?.first
}

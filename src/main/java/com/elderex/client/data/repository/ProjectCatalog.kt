package com.elderex.client.data.repository

/** Projects joined with their sessions and local preferences. */
class ProjectCatalog(
    private val projects: ProjectsRepository,
    private val sessions: SessionRepository,
    private val profiles: ProfileManager,
    private val prefs: ProjectPrefsStore,
)

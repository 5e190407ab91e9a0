package com.elderex.client.ui.sessions

import androidx.compose.runtime.staticCompositionLocalOf
import com.elderex.client.domain.Session

/** The project name of a session's row, where its folder belongs to a project (ProjectNamesViewModel). */
val LocalProjectNames = staticCompositionLocalOf<(Session) -> String?> { { null } }

/** The text parts of a row's subline: the lead (project or branch) and the model. */
internal data class SessionSublineParts(
    val lead: String?,
    val model: String?,
    val modelUnknown: Boolean,
) {
    fun isEmpty(): Boolean = lead == null && model == null && !modelUnknown
}

/**
 * The lead is the branch for [SublineLead.BRANCH], else the project's name, else the folder's last
 * part; a session in the default folder has no project lead. A bot's row shows no model placeholder.
 */
internal fun sessionSublineParts(
    session: Session,
    lead: SublineLead,
    defaultProjectPath: String?,
    projectName: String?,
    isBot: Boolean,
): SessionSublineParts {
    val cwd = session.cwd?.trimEnd('/')?.takeIf { it.isNotBlank() }
    val leadText = when (lead) {
        SublineLead.BRANCH -> session.gitBranch?.takeIf { it.isNotBlank() }
        SublineLead.PROJECT -> projectName
            ?: cwd?.takeIf { it != defaultProjectPath?.trimEnd('/') }?.substringAfterLast('/')
    }
    val model = session.model?.takeIf { it.isNotBlank() }
    return SessionSublineParts(leadText, model, modelUnknown = model == null && !isBot)
}

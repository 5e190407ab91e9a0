/*
 * Binds one session to the view model's archive call so a confirm step can run it.
 */
package com.elderex.client.ui.sessions

import com.elderex.client.data.error.AppError
import com.elderex.client.domain.Session

/**
 * Archive-confirm action: archives the session.
 */
internal class ArchiveSessionAction(
    private val vm: SessionsViewModel,
    private val session: Session,
) {
    /**
     * Suspends until the archive finishes and passes back its error, or null.
     */
    suspend operator fun invoke(): AppError? =
        vm.performArchive(session, true)
}

/*
 * Binds one session to the view model's delete call so a confirm step can run it.
 */
package com.elderex.client.ui.sessions

import com.elderex.client.data.error.AppError
import com.elderex.client.domain.Session

/**
 * Delete-confirm action: deletes the session.
 */
internal class DeleteSessionAction(
    private val vm: SessionsViewModel,
    private val session: Session,
) {
    /**
     * Suspends until the delete finishes and passes back its error, or null.
     */
    suspend operator fun invoke(): AppError? =
        vm.performDelete(session, false)
}

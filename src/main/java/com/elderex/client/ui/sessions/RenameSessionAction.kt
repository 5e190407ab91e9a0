package com.elderex.client.ui.sessions

import com.elderex.client.data.error.AppError
import com.elderex.client.domain.Session

/**
 * Rename-confirm action: renames the session to the given name.
 */
internal class RenameSessionAction(
    private val vm: SessionsViewModel,
    private val session: Session,
) {
    /**
     * No trimming happens here. The name reaches the view model as given, and its result is
     * returned unchanged.
     */
    suspend operator fun invoke(name: String): AppError? =
        vm.performRename(session, name)
}

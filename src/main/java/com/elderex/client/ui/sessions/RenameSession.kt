/*
 * Forwards a rename of one session, with its new title, to the view model and returns its nullable
 * error.
 */
package com.elderex.client.ui.sessions

import com.elderex.client.data.error.AppError
import com.elderex.client.domain.Session

/**
 * Renames a session through [SessionsViewModel.performRename].
 */
internal suspend fun renameSession(vm: SessionsViewModel, session: Session, title: String): AppError? {
    // The title is passed on exactly as given.
    return vm.performRename(session, title)
}

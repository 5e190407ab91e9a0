/*
 * Forwards an archive request for one session to the view model and returns its nullable error.
 */
package com.elderex.client.ui.sessions

import com.elderex.client.data.error.AppError
import com.elderex.client.domain.Session

/**
 * Archives a session through [SessionsViewModel.performArchive].
 */
internal suspend fun archiveSession(vm: SessionsViewModel, session: Session): AppError? {
    // Always passes true as the second argument.
    return vm.performArchive(session, true)
}

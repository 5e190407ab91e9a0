/*
 * Forwards a delete request for one session to the view model and returns its nullable error.
 */
package com.elderex.client.ui.sessions

import com.elderex.client.data.error.AppError
import com.elderex.client.domain.Session

/**
 * Deletes a session through [SessionsViewModel.performDelete].
 */
internal suspend fun deleteSession(vm: SessionsViewModel, session: Session): AppError? {
    // Always passes false as the second argument.
    return vm.performDelete(session, false)
}

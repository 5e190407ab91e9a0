/*
 * Binds one session to the view model's archive call as a no-argument callback.
 */
package com.elderex.client.ui.sessions

import com.elderex.client.domain.Session

class CardArchive(
    private val vm: SessionsViewModel,
    private val session: Session,
) : () -> Unit {
    override fun invoke() {
        vm.archive(session)
    }
}

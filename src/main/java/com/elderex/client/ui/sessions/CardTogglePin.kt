/*
 * Binds one session to the view model's togglePin call as a no-argument callback.
 */
package com.elderex.client.ui.sessions

import com.elderex.client.domain.Session

class CardTogglePin(
    private val vm: SessionsViewModel,
    private val session: Session,
) : () -> Unit {
    override fun invoke() {
        vm.togglePin(session)
    }
}

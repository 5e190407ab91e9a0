/*
 * Binds one session to the view model's pin toggle for a menu item.
 */
package com.elderex.client.ui.sessions

import com.elderex.client.domain.Session

/**
 * Pin/unpin menu-item action.
 */
internal class TogglePinAction(
    private val vm: SessionsViewModel,
    private val session: Session,
) : () -> Unit {
    override fun invoke() {
        vm.togglePin(session)
    }
}

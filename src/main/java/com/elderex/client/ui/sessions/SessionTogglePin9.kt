/*
 * Holds one session and, when invoked, asks the view model to toggle its pin.
 */
package com.elderex.client.ui.sessions

import com.elderex.client.domain.Session

internal class SessionTogglePin9(private val vm: SessionsViewModel, private val s: Session) : Function0<Unit> {
    override fun invoke() {
        vm.togglePin(s)
    }
}

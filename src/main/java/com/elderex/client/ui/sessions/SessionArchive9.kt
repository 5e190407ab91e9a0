/*
 * Holds one session and, when invoked, asks the view model to archive it.
 */
package com.elderex.client.ui.sessions

import com.elderex.client.domain.Session

internal class SessionArchive9(private val vm: SessionsViewModel, private val s: Session) : Function0<Unit> {
    override fun invoke() {
        vm.archive(s)
    }
}

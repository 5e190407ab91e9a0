/*
 * Binds one session to a supplied open callback, so it can be called later without arguments.
 */
package com.elderex.client.ui.sessions

import com.elderex.client.domain.Session

internal class SessionOpenExisting9(private val openExisting: (Session) -> Unit, private val s: Session) :
    Function0<Unit> {
    override fun invoke() {
        openExisting(s)
    }
}

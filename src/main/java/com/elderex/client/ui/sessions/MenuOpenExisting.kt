/*
 * Fixes one session as the argument to the supplied open callback, giving a no-argument action.
 */
package com.elderex.client.ui.sessions

import com.elderex.client.domain.Session

class MenuOpenExisting(
    private val openExisting: (Session) -> Unit,
    private val session: Session,
) : () -> Unit {
    override fun invoke() {
        openExisting(session)
    }
}

/*
 * Fixes one session so a callback taking only the new name forwards it to the view model's rename.
 */
package com.elderex.client.ui.sessions

import com.elderex.client.domain.Session

class CardRename(
    private val vm: SessionsViewModel,
    private val session: Session,
) : (String) -> Unit {
    override fun invoke(it: String) {
        vm.rename(session, it)
    }
}

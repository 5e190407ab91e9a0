/*
 * Holds one session and, given a new name string, passes both to the view model's rename.
 */
package com.elderex.client.ui.sessions

import com.elderex.client.domain.Session

internal class SessionRename9(private val vm: SessionsViewModel, private val s: Session) : Function1<String, Unit> {
    override fun invoke(it: String) {
        vm.rename(s, it)
    }
}

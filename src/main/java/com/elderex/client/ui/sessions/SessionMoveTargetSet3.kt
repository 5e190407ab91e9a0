/*
 * Holds one session and a Compose mutable state; invoking it writes that session into the state,
 * replacing any earlier value.
 */
package com.elderex.client.ui.sessions

import androidx.compose.runtime.MutableState
import com.elderex.client.domain.Session

internal class SessionMoveTargetSet3(private val s: Session, private val moveTarget: MutableState<Session?>) :
    Function0<Unit> {
    override fun invoke() {
        moveTarget.value = s
    }
}

/*
 * Each call writes its session into the shared Compose move-target state, replacing any session
 * already held there.
 */
package com.elderex.client.ui.sessions

import androidx.compose.runtime.MutableState
import com.elderex.client.domain.Session

class SelectMoveTarget(
    private val session: Session,
    private val moveTarget: MutableState<Session?>,
) : () -> Unit {
    override fun invoke() {
        moveTarget.value = session
    }
}

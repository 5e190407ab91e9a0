package com.elderex.client.ui.sessions

import androidx.compose.runtime.MutableState
import com.elderex.client.domain.Session

/**
 * Per-row Move-to action: marks the session as the target of the move dialog.
 */
internal class SetMoveTargetAction(
    private val session: Session,
    private val moveTargetDelegate: MutableState<Session?>,
) : () -> Unit {
    /**
     * Stores the row's session, captured when this action was built, as the move target.
     */
    override fun invoke() {
        moveTargetDelegate.value = session
    }
}

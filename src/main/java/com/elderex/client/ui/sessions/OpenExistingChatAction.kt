package com.elderex.client.ui.sessions

import com.elderex.client.domain.Session
import com.elderex.client.ui.chat.ChatLaunch

/**
 * Tap-to-open action: opens the chat of an existing session.
 */
internal class OpenExistingChatAction(
    private val onOpen: (ChatLaunch) -> Unit,
    private val session: Session,
) : () -> Unit {
    /**
     * Opens the session captured when this action was built, even if the list has since reloaded.
     */
    override fun invoke() {
        onOpen(ChatLaunch.existing(session))
    }
}

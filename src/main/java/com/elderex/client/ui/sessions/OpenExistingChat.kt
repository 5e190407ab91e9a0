/*
 * Each call builds a launch for an existing session and passes it to the open callback.
 */
package com.elderex.client.ui.sessions

import com.elderex.client.domain.Session
import com.elderex.client.ui.chat.ChatLaunch

class OpenExistingChat(
    private val onOpen: (ChatLaunch) -> Unit,
    private val session: Session,
) : () -> Unit {
    override fun invoke() {
        val launch = ChatLaunch.existing(session)
        onOpen(launch)
    }
}

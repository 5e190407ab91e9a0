package com.elderex.client.ui.chat

import com.elderex.client.ui.sessions.BotOrigin

/**
 * Whether the bot notice should appear for [origin]: only when there is an
 * origin whose source is not yet in [acknowledged].
 */
internal fun botNoticeNeeded(origin: BotOrigin?, acknowledged: Set<String>): Boolean =
    origin != null && origin.source !in acknowledged

package com.elderex.client.ui.sessions

/**
 * Where a conversation started when a bot platform, not this app, opened it: [source] names the
 * platform. Turns sent from the app into such a chat are announced first, and its transcripts
 * label the user by it.
 */
data class BotOrigin(val source: String)

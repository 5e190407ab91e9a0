package com.elderex.client.data.network

/** How archiving reaches the gateway: not yet known, over the WebSocket RPC, or over REST (the authority). */
enum class SessionArchiveMode { UNKNOWN, RPC, AUTHORITY }

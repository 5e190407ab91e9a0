package com.elderex.client.data.repository

/**
 * Per-session status in the active-sessions set.
 */
enum class ActiveSessionStatus { STARTING, WORKING, WAITING, IDLE }

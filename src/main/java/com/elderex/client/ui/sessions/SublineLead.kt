package com.elderex.client.ui.sessions

/**
 * Which detail leads a session's subline.
 */
internal enum class SublineLead { PROJECT, BRANCH }

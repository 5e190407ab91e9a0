package com.elderex.client.notifications

/**
 * Notification settings default to off overall, with every category on and onboarding not yet
 * seen.
 */
data class NotificationPrefs(
    val enabled: Boolean = false,
    val approvals: Boolean = true,
    val runFinished: Boolean = true,
    val runFailed: Boolean = true,
    val runProgress: Boolean = true,
    val onboardingSeen: Boolean = false,
)

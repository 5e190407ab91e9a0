package com.elderex.client.notifications.push

import com.elderex.client.data.error.AppError

/**
 * The push-registration state for the active identity, observable so the Notifications screen
 * can report it.
 */
sealed interface PushStatus {
    /**
     * No push registration is active for the identity.
     */
    data object Inactive : PushStatus

    /** The push configuration is absent, so the platform push SDK was not started. */
    data object NotConfigured : PushStatus

    /** Google Play services is not available on this device. */
    data object NoGooglePlayServices : PushStatus

    /** The selected server does not advertise push-registration support. */
    data object ServerUnsupported : PushStatus

    /**
     * A registration attempt is in progress.
     */
    data object Registering : PushStatus

    /**
     * The provider registration succeeded for the active identity.
     */
    data object Enabled : PushStatus

    /** A push registration failure, folded here as a state rather than thrown. */
    data class Failed(
        val error: AppError,
    ) : PushStatus
}

package com.elderex.client

import androidx.compose.runtime.MutableState
import com.elderex.client.data.auth.AccountTransportMode
import com.elderex.client.ui.startup.StartupFailure

/**
 * Runs at the start and whenever the account session or its route epoch moves. The modes that
 * leave an account unusable send the startup to their stage of the sign-in page.
 */
fun checkTransportMode(activity: MainActivity, hasConfig: MutableState<Boolean>) {
    hasConfig.value = activity.hasConnectionConfiguration()
    // hasConfig is updated first in every case. Every mode except ACCOUNT disconnects chat.
    when (activity.accountSessions.transportMode()) {
        AccountTransportMode.DEVICE_SELECTION_REQUIRED -> {
            activity.chat.disconnect()
            activity.requireAccountSetup(StartupFailure.ACCOUNT_DEVICE_UNAVAILABLE)
        }
        AccountTransportMode.REAUTHENTICATION_REQUIRED -> {
            activity.chat.disconnect()
            activity.requireAccountSetup(StartupFailure.ACCOUNT_AUTHENTICATION_FAILED)
        }
        AccountTransportMode.ACCOUNT_DELETION_COMMITTED -> {
            activity.chat.disconnect()
            activity.requireAccountSetup(StartupFailure.ACCOUNT_DELETION_COMMITTED)
        }
        AccountTransportMode.SIGNED_OUT -> activity.chat.disconnect()
        AccountTransportMode.ACCOUNT -> Unit
    }
}

package com.elderex.client

import androidx.compose.runtime.MutableState
import com.elderex.client.data.auth.AccountTransportMode

fun checkTransportMode(activity: MainActivity, hasConfig: MutableState<Boolean>) {
    hasConfig.value = activity.hasConnectionConfiguration()
    // hasConfig is updated first in every case. Every mode except ACCOUNT disconnects chat.
    when (activity.accountSessions.transportMode()) {
        AccountTransportMode.DEVICE_SELECTION_REQUIRED,
        AccountTransportMode.REAUTHENTICATION_REQUIRED,
        AccountTransportMode.ACCOUNT_DELETION_COMMITTED,
        AccountTransportMode.SIGNED_OUT,
            -> activity.chat.disconnect()
        AccountTransportMode.ACCOUNT -> Unit
    }
}

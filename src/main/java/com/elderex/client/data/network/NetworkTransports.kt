package com.elderex.client.data.network

import android.net.ConnectivityManager
import android.net.NetworkCapabilities

/** Names the active network's transport for REST log lines, so a failure can be tied to Wi-Fi or cellular. */
internal object NetworkTransports {
    /** Set by [ConnectivityChecker] once the app has a context. */
    @Volatile
    var manager: ConnectivityManager? = null

    fun current(): String {
        val cm = manager ?: return "unknown"
        val caps = cm.activeNetwork?.let { cm.getNetworkCapabilities(it) } ?: return "none"
        return listOf(
            NetworkCapabilities.TRANSPORT_WIFI to "wifi",
            NetworkCapabilities.TRANSPORT_CELLULAR to "cellular",
            NetworkCapabilities.TRANSPORT_ETHERNET to "ethernet",
            NetworkCapabilities.TRANSPORT_VPN to "vpn",
        ).filter { caps.hasTransport(it.first) }.joinToString("+") { it.second }.ifEmpty { "other" }
    }
}

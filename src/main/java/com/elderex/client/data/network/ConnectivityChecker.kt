package com.elderex.client.data.network

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities

/** Answers whether the device has a usable network. */
class ConnectivityChecker(
    private val context: Context,
) {
    private val manager = context.getSystemService(ConnectivityManager::class.java)
        .also { NetworkTransports.manager = it }

    /** Validated internet, so a captive portal counts as offline. */
    fun isOnline(): Boolean {
        val caps = manager?.activeNetwork?.let { manager.getNetworkCapabilities(it) } ?: return false
        return caps.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) &&
            caps.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)
    }
}

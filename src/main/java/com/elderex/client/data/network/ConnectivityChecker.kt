package com.elderex.client.data.network

import android.content.Context

/** Answers whether the device has a usable network. */
class ConnectivityChecker(
    private val context: Context,
)

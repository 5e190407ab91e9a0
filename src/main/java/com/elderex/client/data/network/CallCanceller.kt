/*
 * Adapts an OkHttp call into an error callback that cancels the call whatever error it receives.
 */
package com.elderex.client.data.network

import okhttp3.Call

internal class CallCanceller(
    private val call: Call
) : (Throwable) -> Unit {
    override fun invoke(error: Throwable) {
        call.cancel()
    }
}

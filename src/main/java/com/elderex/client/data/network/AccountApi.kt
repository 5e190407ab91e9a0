package com.elderex.client.data.network

import kotlinx.serialization.json.Json
import okhttp3.OkHttpClient

/** HTTP client of the account service, on the account OkHttpClient. */
class AccountApi(
    private val client: OkHttpClient,
    private val json: Json,
)

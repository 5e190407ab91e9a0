package com.elderex.client.data.repository

import com.elderex.client.data.network.HermesRestApi

/** Models the gateway offers. */
class ModelRepository(
    private val rest: HermesRestApi,
)

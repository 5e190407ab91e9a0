package com.elderex.client.data.repository

import com.elderex.client.data.network.HermesRestApi

/** Tools, cron jobs and messaging channels of the gateway. */
class ToolsRepository(
    private val rest: HermesRestApi,
)

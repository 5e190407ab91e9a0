package com.elderex.client.data.repository

import com.elderex.client.data.network.HermesGatewayClient
import kotlinx.serialization.json.Json

/** Projects read over the gateway WebSocket. */
class ProjectsRepository(
    private val client: HermesGatewayClient,
    private val json: Json,
)

package com.elderex.client.data.repository

import com.elderex.client.data.network.HermesRestApi

/** Profiles of the gateway. */
class ProfileRepository(
    private val rest: HermesRestApi,
)

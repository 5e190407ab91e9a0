package com.elderex.client.data.repository

import kotlinx.serialization.Serializable

/**
 * One field write on the instance's model preferences. [expectedRevision] is the revision the
 * client last saw, so a concurrent edit on another device answers 409 instead of being lost.
 */
@Serializable
data class InstanceModelMutation(
    val instanceId: String,
    val provider: String?,
    val model: String?,
    val field: String,
    val expectedRevision: String,
    val value: Boolean?,
)

package com.elderex.client.update

import kotlinx.serialization.Serializable

/**
 * One published build as the update index lists it. It is also stored inside the download record,
 * so a renamed field breaks resuming a saved download.
 */
@Serializable
data class UpdateVersion(
    val versionCode: Int,
    val versionName: String,
    val downloadUrl: String,
    val sizeBytes: Long,
    val fileName: String,
)

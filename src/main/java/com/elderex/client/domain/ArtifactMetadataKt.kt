@file:JvmName("ArtifactMetadataKt")

package com.elderex.client.domain

/** Upper bound on artifact download size. */
const val ARTIFACT_DOWNLOAD_LIMIT_BYTES = 100L * 1024 * 1024

package com.elderex.client.data.network

/** Where `POST /api/files/upload` stored a file, under the name and size the gateway confirmed. */
data class UploadedArtifact(val path: String, val name: String, val size: Long)

package com.elderex.client.ui.setup

import kotlinx.serialization.Serializable

/**
 * A pairing payload decoded from a QR code or a pasted JSON blob.
 *
 * It carries either a token:
 *
 * - `{ "v": 1, "url": "...", "token": "..." }`
 *
 * or basic-auth credentials:
 *
 * - `{ "v": 1, "url": "...", "username": "...", "password": "..." }`
 *
 * Absent fields decode to their defaults: `v` to 0 and every string to the empty string.
 */
@Serializable
data class PairingPayload(
    val v: Int = 0,
    val url: String = "",
    val token: String = "",
    val username: String = "",
    val password: String = "",
)

package com.elderex.client.data.repository

/**
 * Image attached to an in-progress chat request.
 *
 * The optional [width]/[height] are size hints.
 */
data class AttachedImage(val path: String, val width: Int? = null, val height: Int? = null)

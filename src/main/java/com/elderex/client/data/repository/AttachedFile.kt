package com.elderex.client.data.repository

/**
 * A non-image chat attachment: its display [name], an optional [path] and the [refText]
 * that refers to it in the outgoing user text.
 */
data class AttachedFile(val name: String, val path: String?, val refText: String)

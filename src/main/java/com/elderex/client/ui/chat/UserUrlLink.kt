package com.elderex.client.ui.chat

/** A URL that should become clickable in a fixed part of a user's text stream. */
data class UserUrlLink(
    val start: Int,
    val endExclusive: Int,
    val url: String,
)

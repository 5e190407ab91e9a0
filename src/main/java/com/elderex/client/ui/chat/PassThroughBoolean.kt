package com.elderex.client.ui.chat

/** Suspending identity for boolean values. */
internal suspend fun passThroughBoolean(value: Boolean): Boolean = value

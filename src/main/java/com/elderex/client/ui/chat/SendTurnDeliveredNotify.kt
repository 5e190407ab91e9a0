package com.elderex.client.ui.chat

/** Runs the delivery callback, capturing any failure instead of throwing it. */
internal fun notifyDelivered(onDelivered: () -> Unit): Result<Unit> = runCatching { onDelivered() }

/*
 * Holds a message id together with bind and failure callbacks; finishCreationFailure defaults to a
 * no-op.
 */
package com.elderex.client.ui.chat

data class FirstTurnCreation(
    val messageId: String,
    val bind: suspend (String) -> Unit,
    val failBeforeCreate: suspend () -> Unit,
    val finishCreationFailure: () -> Unit = {}
)

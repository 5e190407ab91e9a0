/*
 * Holds the text, attachments and optional settings for a first message, plus optional callbacks
 * for delivery, creation preparation and starting in a created session.
 */
package com.elderex.client.ui.chat

data class FirstTurn(
    val text: String,
    val files: List<PendingAttachment>,
    val cwd: String? = null,
    val model: String? = null,
    val provider: String? = null,
    val reasoning: String? = null,
    val onDelivered: (() -> Unit)? = null,
    val startInCreatedSession: ((FirstTurn, String, String, String) -> Boolean)? = null,
    val prepareCreation: (suspend (FirstTurn) -> FirstTurnCreation)? = null,
    val recoveryMessageId: String? = null,
)

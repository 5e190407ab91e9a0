package com.elderex.client.notifications

import android.content.BroadcastReceiver
import android.content.Intent
import com.elderex.client.data.diagnostics.DebugLog
import com.elderex.client.data.progress.SessionRuntimeKey
import com.elderex.client.data.progress.ShadeAnswer
import kotlinx.coroutines.CancellationException

/** Intent actions of the PendingIntents that session notifications carry. */
const val ACTION_REPLY = "com.elderex.client.notification.REPLY"
const val ACTION_CHOICE = "com.elderex.client.notification.CHOICE"
const val ACTION_APPROVE = "com.elderex.client.notification.APPROVE"
const val ACTION_DENY = "com.elderex.client.notification.DENY"
const val ACTION_DISMISSED = "com.elderex.client.notification.DISMISSED"

/** What a broadcast to [NotificationActionReceiver] asks for, read from its intent action. */
sealed interface ReceiverAction {
    /** Not one of ours: the receiver ignores it. */
    data object Unknown : ReceiverAction

    /** The card was swiped away; only its kind is recorded. */
    data object Dismissed : ReceiverAction

    /** Inline text typed into the card, sent to the session as a prompt. */
    data object Reply : ReceiverAction

    /** A button answering a clarification with the choice it carries. */
    data object Choice : ReceiverAction

    /** A yes or no to a pending approval; [approved] is the answer. */
    data class Approval(val approved: Boolean) : ReceiverAction
}

fun receiverActionFor(action: String?): ReceiverAction = when (action) {
    ACTION_REPLY -> ReceiverAction.Reply
    ACTION_CHOICE -> ReceiverAction.Choice
    ACTION_APPROVE -> ReceiverAction.Approval(approved = true)
    ACTION_DENY -> ReceiverAction.Approval(approved = false)
    ACTION_DISMISSED -> ReceiverAction.Dismissed
    else -> ReceiverAction.Unknown
}

/**
 * Sends the answer of a notification action over the receiver's chat connection. A failure marks
 * the card's action failed so it can offer the action again; [pendingResult] is finished in every
 * case, since the broadcast is held open until then.
 */
suspend fun deliverAction(
    pendingResult: BroadcastReceiver.PendingResult,
    action: ReceiverAction,
    receiver: NotificationActionReceiver,
    sessionId: String,
    requestId: String,
    answer: String?,
    questionId: String?,
    serverRequest: Boolean,
    storedSession: String,
    intent: Intent,
    key: SessionRuntimeKey,
) {
    try {
        when (action) {
            is ReceiverAction.Reply -> receiver.chat.submit(sessionId, answer.orEmpty())
            is ReceiverAction.Choice ->
                receiver.chat.respond(sessionId, ShadeAnswer(false, requestId, serverRequest, questionId, answer.orEmpty()))
            is ReceiverAction.Approval -> receiver.chat.respond(
                sessionId,
                ShadeAnswer(true, requestId, serverRequest, answer = if (action.approved) APPROVE else DENY),
            )
            ReceiverAction.Dismissed, ReceiverAction.Unknown -> Unit
        }
    } catch (cancelled: CancellationException) {
        receiver.notifications.markActionFailed(key)
        throw cancelled
    } catch (failure: Exception) {
        // Only the type is logged: the answer may hold what the user typed.
        DebugLog.log("notification", "${intent.action} for $storedSession failed: ${failure.javaClass.simpleName}")
        receiver.notifications.markActionFailed(key)
    } finally {
        pendingResult.finish()
    }
}

private const val APPROVE = "approve"
private const val DENY = "deny"

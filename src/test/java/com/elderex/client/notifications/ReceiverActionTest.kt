/*
 * Checks how broadcast action strings map to ReceiverAction values, and how NotificationMarks
 * records a dismissal and an action state per session key.
 */
package com.elderex.client.notifications

import com.elderex.client.data.progress.SessionRuntimeKey
import org.junit.Assert.assertEquals
import org.junit.Test

class ReceiverActionTest {
    @Test
    fun actionStringsMapToTheirReceiverActions() {
        assertEquals(ReceiverAction.Reply, receiverActionFor(ACTION_REPLY))
        assertEquals(ReceiverAction.Choice, receiverActionFor(ACTION_CHOICE))
        assertEquals(ReceiverAction.Approval(approved = true), receiverActionFor(ACTION_APPROVE))
        assertEquals(ReceiverAction.Approval(approved = false), receiverActionFor(ACTION_DENY))
        assertEquals(ReceiverAction.Dismissed, receiverActionFor(ACTION_DISMISSED))
        // A missing action, or any other action string, maps to Unknown instead of failing.
        assertEquals(ReceiverAction.Unknown, receiverActionFor(null))
        assertEquals(ReceiverAction.Unknown, receiverActionFor("android.intent.action.VIEW"))
    }

    @Test
    fun aDismissalIsRecordedPerSessionAndAFailureReplacesPending() {
        val marks = NotificationMarks()
        val key = SessionRuntimeKey("default", "s1", "dev")
        marks.dismissed(key, NotificationKind.NEEDS_APPROVAL)
        marks.action(key, NotificationActionState.PENDING)
        // A later state replaces the earlier one: after PENDING then FAILED, FAILED is what
        // remains.
        marks.action(key, NotificationActionState.FAILED)
        assertEquals(mapOf(key to NotificationKind.NEEDS_APPROVAL), marks.dismissedKinds.value)
        assertEquals(NotificationActionState.FAILED, marks.actions.value[key])
        // A key that differs only by a null device id has no dismissal, so the device id is part
        // of the key.
        assertEquals(null, marks.dismissedKinds.value[SessionRuntimeKey("default", "s1", null)])
    }
}

/*
 * Checks mergeSendListFeedback. A pending send whose session is not in the server list yet adds a
 * local row, keyed by the message id and marked as a local creation still sending. Once the list
 * includes that session and the send is accepted, the merged row stops showing a send in progress,
 * and its lastActive comes from the send's startedAt.
 */
package com.elderex.client.data.progress

import com.elderex.client.data.repository.PendingSendConversation
import com.elderex.client.domain.Session
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class SendListFeedbackTest {
    /**
     * The owner's session id s1 is what the pending row and the later listed session are matched
     * on.
     */
    private val owner = PendingSendConversation("acct", "dev", null, "s1", "/repo", localCreation = true)

    @Test
    fun pendingSendAddsARowUntilTheListCatchesUp() {
        val pending = SendListFeedback("m1", owner, "Hello", startedAt = 50)
        val added = mergeSendListFeedback(emptyList(), listOf(pending)).single()
        assertEquals("s1", added.id)
        assertTrue(added.pendingLocalCreation && added.localSendInProgress)
        // localListKey holds the message id m1, not the session id.
        assertEquals("m1", added.localListKey)

        val listed = Session("s1", "Hello", null, null, 1, null, lastActive = 40, deviceId = "dev")
        val accepted = pending.copy(accepted = true)
        val merged = mergeSendListFeedback(listOf(listed), listOf(accepted)).single()
        // The merged row takes 50 from startedAt over the listed lastActive of 40.
        assertEquals(50L, merged.lastActive)
        assertFalse(merged.localSendInProgress)
    }
}

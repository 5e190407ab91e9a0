/*
 * Checks the notification plan. planNotifications turns session runtimes into cards,
 * notificationOps compares two plans into operations, and NotificationMarks tracks dismissals.
 * Each plan built here gets the previous plan's seen value, so successive calls model successive
 * refreshes.
 */
package com.elderex.client.notifications

import com.elderex.client.data.progress.SessionRunPhase
import com.elderex.client.data.progress.SessionRuntime
import com.elderex.client.data.progress.SessionRuntimeKey
import com.elderex.client.ui.localization.AppLanguage
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class NotificationPlanTest {
    private val key = SessionRuntimeKey("default", "s1", "desktop-1")

    private fun plan(phase: SessionRunPhase, previous: NotificationPlan, dismissed: Map<SessionRuntimeKey, NotificationKind> = emptyMap()): NotificationPlan {
        val runtimes = mapOf(key to SessionRuntime(key, phase = phase))
        // notificationKindFor is asserted non-null, so only phases that have a kind can be planned
        // here.
        val kinds = runtimes.mapValues { notificationKindFor(it.value.phase)!! }
        return planNotifications(runtimes, kinds, setOf(key), dismissed, emptyMap(), previous.seen, emptyMap(), "default", AppLanguage.EN)
    }

    @Test
    fun anUnchangedCardIsNotPostedAgainAndOnlyANewVerdictAlerts() {
        val none = NotificationPlan(emptyMap(), null, emptyMap())
        val running = plan(SessionRunPhase.THINKING, none)
        val done = plan(SessionRunPhase.COMPLETED_UNREAD, running)
        val again = plan(SessionRunPhase.COMPLETED_UNREAD, done)
        // A running card does not alert.
        assertFalse(running.cards.getValue(key).alert)
        // Moving to COMPLETED_UNREAD yields exactly one Post, and it alerts.
        assertTrue((notificationOps(running, done).single() as NotificationOp.Post).spec.alert)
        // The same completed state again yields no operation, so the card is not posted twice.
        assertEquals(emptyList<NotificationOp>(), notificationOps(done, again))
    }

    @Test
    fun aDismissalEndsWhenTheSessionMovesToAnotherKind() {
        val marks = NotificationMarks()
        marks.dismissed(key, NotificationKind.COMPLETED)
        // The key's kind is RUNNING in one map and COMPLETED in the other, and forget drops the
        // COMPLETED dismissal.
        marks.forget(mapOf(key to NotificationKind.RUNNING), mapOf(key to NotificationKind.COMPLETED))
        assertEquals(emptyMap<SessionRuntimeKey, NotificationKind>(), marks.dismissedKinds.value)
    }
}

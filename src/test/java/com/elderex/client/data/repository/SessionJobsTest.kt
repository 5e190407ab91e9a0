/*
 * Runs session work through the full data layer wired by StandIns, using the account's device id.
 * The first test goes through a prompt, its stored reply, a probe and the runtime's later switch
 * to the stored history. The second test covers the rename, archive, restore and delete calls.
 * Both tests poll with timeouts wherever the result arrives asynchronously.
 */
package com.elderex.client.data.repository

import androidx.test.core.app.ApplicationProvider
import com.elderex.client.data.network.StandIns
import com.elderex.client.data.progress.SessionRunPhase
import com.elderex.client.domain.Role
import com.elderex.client.stubs.AccountStandIn
import kotlinx.coroutines.delay
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The session jobs of the data layer against the stand-ins, through the account's device route. */
@RunWith(RobolectricTestRunner::class)
class SessionJobsTest {
    private val standIns = StandIns(ApplicationProvider.getApplicationContext())
    private val device = AccountStandIn.DEVICE_ID

    @After
    fun stop() = standIns.close()

    @Test
    fun aPromptsReplyReachesTheHistoryAndTheRuntime() = runBlocking {
        val created = standIns.chat.createSession("default")
        val runtimes = standIns.runtimes
        val key = runtimes.key(created.id, "default", device)
        // The local run is registered under the id "local-1" before the prompt is submitted to the
        // gateway.
        runtimes.beginPrompt(key, "plan the trip", emptyList(), emptyList(), "local-1")
        standIns.chat.submit(created.id, "plan the trip")

        val history = withTimeout(5_000) {
            var turns = standIns.sessionRepository.history(created.id, "default", device)
            // Poll the stored history, for up to 5 seconds, until an assistant turn has been
            // stored.
            while (turns.none { it.role == Role.ASSISTANT }) {
                delay(50)
                turns = standIns.sessionRepository.history(created.id, "default", device)
            }
            turns
        }
        assertEquals(listOf(Role.USER, Role.ASSISTANT), history.map { it.role })
        // The stored reply contains the prompt's text.
        assertTrue(history[1].text.contains("plan the trip"))

        // The gateway lists the run as idle: the local run ends unread and the stored turns replace the local one.
        runtimes.probe(key, recovery = false)
        assertEquals(SessionRunPhase.COMPLETED_UNREAD, runtimes.runtimes.value[key]!!.phase)
        // The stored turns replace the local ones asynchronously, so wait until the runtime's
        // message ids equal the history's ids.
        withTimeout(5_000) { while (runtimes.runtimes.value[key]!!.chat.messages.map { it.id } != history.map { it.id }) delay(50) }
        val listed = standIns.sessionRepository.listAllProfiles().single()
        // The listing takes its title from the first prompt and counts both stored turns.
        assertEquals(Triple(created.id, "plan the trip", 2), Triple(listed.id, listed.title, listed.messageCount))
    }

    @Test
    fun aSessionIsRenamedArchivedRestoredAndDeleted() = runBlocking {
        val id = standIns.chat.createSession("default").id
        val sessions = standIns.sessionRepository
        // The /title slash command renames the session, which sessionMeta then reports.
        standIns.chat.slashExec(id, "/title Trip notes")
        assertEquals("Trip notes", sessions.sessionMeta(id, "default", device)!!.title)

        sessions.setArchived(id, true, "default", device)
        assertEquals(true, sessions.sessionMeta(id, "default", device)!!.archived)
        sessions.setArchived(id, false, "default", device)
        assertEquals(false, sessions.sessionMeta(id, "default", device)!!.archived)

        // Once deleted, the session has no metadata.
        sessions.delete(id, "default", device)
        assertNull(sessions.sessionMeta(id, "default", device))
        // Deleting it a second time throws SessionArchiveFailure.
        assertTrue(runCatching { sessions.delete(id, "default", device) }.exceptionOrNull() is SessionArchiveFailure)
    }
}

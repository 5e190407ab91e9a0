/*
 * Checks UnsentStore on a real preferences DataStore file in a temporary directory. Because each
 * withStore call opens its own DataStore on that one file, anything a later call reads must have
 * come from the file, not from memory. The tests follow a record from saving for delivery through
 * claiming a local creation, binding it to a confirmed token and acknowledging its message.
 */
package com.elderex.client.data.repository

import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.PreferenceDataStoreFactory
import androidx.datastore.preferences.core.Preferences
import java.io.File
import kotlin.io.path.createTempDirectory
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancelAndJoin
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class UnsentStoreTest {
    /**
     * A property initializer, and JUnit builds a new test instance per test, so each test gets its
     * own directory and starts with no records.
     */
    private val file = File(createTempDirectory("unsent").toFile(), "session_unsent.preferences_pb")

    /** Opens the file, runs [block] on a store over it, and closes the DataStore, as a process exit would. */
    private fun <T> withStore(block: suspend (UnsentStore) -> T): T {
        // Cancelling and joining this Job in finally ends the DataStore's scope even when block
        // throws, so the next withStore can open the same file again.
        val job = Job()
        val dataStore: DataStore<Preferences> =
            PreferenceDataStoreFactory.create(scope = CoroutineScope(Dispatchers.IO + job)) { file }
        try {
            return runBlocking { block(UnsentStore(dataStore)) }
        } finally {
            runBlocking { job.cancelAndJoin() }
        }
    }

    private val conversation = PendingSendConversation("acct", "dev", "work", "local-1", "/src", localCreation = true)
    private val record = UnsentRecord(token = "t1", messageId = "m1", text = "hello", updatedAt = 100, conversation = conversation)

    @Test
    fun recordSurvivesANewStoreOnTheSameFile() {
        withStore { it.saveForDelivery(record) }
        withStore { store ->
            assertEquals(record, store.read("t1"))
            // The saved record must also be the only item in pendingConversations, and its token
            // the only one in tokens.
            assertEquals(listOf(record), store.pendingConversations.first())
            assertEquals(setOf("t1"), store.tokens.first())
        }
    }

    @Test
    fun aSaveWithoutConversationKeepsTheStoredOne() {
        withStore { store ->
            store.saveForDelivery(record)
            // A save with conversation null changes the text but keeps the conversation already
            // stored for t1.
            store.saveForDelivery(record.copy(text = "hello again", conversation = null))
            assertEquals(record.copy(text = "hello again"), store.read("t1"))
        }
    }

    @Test
    fun claimingALocalCreationMarksItAwaitingAndOnlyOnce() {
        withStore { store ->
            store.save(record)
            // The first claim succeeds and rewrites the record as awaiting creation, with delivery
            // unconfirmed and the code HR-SESS-018.
            assertTrue(store.claimCreation(record))
            val claimed = store.read("t1")!!
            assertTrue(claimed.awaitingCreation && claimed.deliveryUnconfirmed)
            assertEquals("HR-SESS-018", claimed.code)
            // Once claimed, the token leaves tokens even though read still returns the record.
            assertTrue(store.tokens.first().isEmpty())
            // A second claim of the same record returns false.
            assertFalse(store.claimCreation(record))
        }
    }

    @Test
    fun bindingMovesTheMessageToTheConfirmedToken() {
        withStore { store ->
            store.save(record)
            val bound = record.copy(token = "t2", conversation = conversation.copy(sessionId = "s9", localCreation = false))
            // bindCreation takes the old token apart from the new record: t1 is removed, and the
            // bound record, with token t2, session s9 and localCreation false, is stored whole
            // under t2.
            store.bindCreation("t1", bound)
            assertNull(store.read("t1"))
            assertEquals(bound, store.read("t2"))
            // Acknowledging message m1 on t2 removes the record.
            store.clearAcknowledged("t2", "m1")
            assertNull(store.read("t2"))
        }
    }
}

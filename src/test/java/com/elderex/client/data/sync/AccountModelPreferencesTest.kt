package com.elderex.client.data.sync

import androidx.test.core.app.ApplicationProvider
import com.elderex.client.data.network.StandIns
import kotlinx.coroutines.delay
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The model-preference sync against the account stand-in: pull a snapshot, push a favourite, read it back. */
@RunWith(RobolectricTestRunner::class)
class AccountModelPreferencesTest {
    private val standIns = StandIns(ApplicationProvider.getApplicationContext())

    @After
    fun stop() = standIns.close()

    @Test
    fun aFavoriteIsPushedToTheAccountAndPulledBack() = runBlocking {
        val sync = standIns.modelPreferences
        sync.refresh()
        assertTrue(sync.state.value.useCloud && sync.state.value.ready)
        assertEquals(emptyList<Any>(), sync.state.value.rows)

        assertTrue(sync.setFavorite("openai", "gpt", true))
        // The pending edit is pushed in the background and the next pull brings its row.
        withTimeout(10_000) { while (sync.state.value.pending.isNotEmpty() || sync.state.value.rows.isEmpty()) delay(50) }
        val row = sync.state.value.rows.single()
        assertEquals(Triple("gpt", true, "1"), Triple(row.model, row.favorite, row.favoriteRevision))

        // The account holds it: a full snapshot for any installation lists it.
        val token = standIns.sessions.accessToken()!!
        val snapshot = standIns.accountApi.modelPreferences(standIns.accountUrl, token)
        assertEquals(listOf("openai" to "gpt"), snapshot.rows.filter { it.favorite }.map { it.provider to it.model })

        // Unfavouring clears the row; an incremental pull drops it from the cache.
        assertTrue(sync.setFavorite("openai", "gpt", false))
        withTimeout(10_000) { while (sync.state.value.pending.isNotEmpty() || sync.state.value.rows.isNotEmpty()) delay(50) }
        assertEquals(emptyList<Any>(), standIns.accountApi.modelPreferences(standIns.accountUrl, token).rows)
    }
}

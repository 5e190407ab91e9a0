package com.elderex.client.ui.tuning

import androidx.compose.ui.graphics.Color
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.PreferenceDataStoreFactory
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey
import java.io.File
import java.nio.file.Files
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

// Robolectric because the Android build of DataStore reads system properties.
@RunWith(RobolectricTestRunner::class)
class SessionListTuningStoreTest {
    private val dir = Files.createTempDirectory("tuning").toFile()

    // Each DataStore gets its own scope, cancelled before the next one opens the same file, as a
    // new process would.
    private fun <T> withStore(block: suspend (SessionListTuningStore, DataStore<Preferences>) -> T): T {
        val scope = CoroutineScope(Dispatchers.IO + SupervisorJob())
        val dataStore = PreferenceDataStoreFactory.create(scope = scope) { File(dir, "tuning.preferences_pb") }
        return try {
            runBlocking { block(SessionListTuningStore(dataStore), dataStore) }
        } finally {
            scope.cancel()
            runBlocking { scope.coroutineContext[Job]?.join() }
        }
    }

    @Test
    fun savedTuningIsReadBackByANewStoreAndUnreadableFallsBackToDefaults() {
        assertEquals(SessionListTuning(), withStore { store, _ -> store.tuning.first() })
        val tuned = SessionListTuning(
            pillarWidthDp = 5f,
            groupHeaderWeight = 700,
            darkPillars = SessionListTuning().darkPillars.copy(today = 0xFF00FF00.toInt()),
        )
        withStore { store, _ -> store.save(tuned) }
        assertEquals(tuned, withStore { store, _ -> store.tuning.first() })

        withStore { _, raw -> raw.edit { it[stringPreferencesKey("tuning")] = "{broken" } }
        assertEquals(SessionListTuning(), withStore { store, _ -> store.tuning.first() })
    }

    @Test
    fun pillarsFollowTheSurface() {
        val light = PillarPalette(1, 2, 3, 4, 5, 6)
        val dark = PillarPalette(11, 12, 13, 14, 15, 16)
        val tuning = SessionListTuning(lightPillars = light, darkPillars = dark)
        assertEquals(SessionPillars(Color(11), Color(12), Color(13), Color(14), Color(15), Color(16)), tuning.pillarsOf(dark = true))
        assertEquals(SessionPillars(Color(1), Color(2), Color(3), Color(4), Color(5), Color(6)), tuning.pillarsOf(dark = false))
    }
}

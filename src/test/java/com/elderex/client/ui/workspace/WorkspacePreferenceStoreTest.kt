/*
 * Checks the workspace preference in SettingsStore. Each read goes through a fresh store over the
 * same context, so the value has to come from storage and not from an in-memory copy.
 */
package com.elderex.client.ui.workspace

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import com.elderex.client.data.repository.SettingsStore
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class WorkspacePreferenceStoreTest {
    @Test
    fun preferenceIsWrittenAndReadBackClampedByANewStore() = runBlocking {
        val context = ApplicationProvider.getApplicationContext<Context>()
        // With nothing stored, the default WorkspacePreference is read.
        assertEquals(WorkspacePreference(), SettingsStore(context).workspacePreference.first())
        SettingsStore(context).setWorkspacePreference(WorkspacePreference(WorkspaceMode.SINGLE, 900f))
        // The width of 900 comes back as 480, so the stored width is clamped to at most 480 while
        // the mode is kept.
        assertEquals(WorkspacePreference(WorkspaceMode.SINGLE, 480f), SettingsStore(context).workspacePreference.first())
        // The store outlives the test's application: later tests start from the default.
        SettingsStore(context).setWorkspacePreference(WorkspacePreference())
    }
}

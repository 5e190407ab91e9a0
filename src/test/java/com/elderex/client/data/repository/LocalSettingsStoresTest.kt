/*
 * Each test writes through one store instance and reads back through a new one built on the same
 * application context. Each value must therefore come from persisted storage rather than from an
 * object's memory.
 */
package com.elderex.client.data.repository

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import com.elderex.client.ui.localization.AppLanguage
import com.elderex.client.ui.localization.LanguagePreference
import com.elderex.client.ui.sessions.ViewMode
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class LocalSettingsStoresTest {
    private val context = ApplicationProvider.getApplicationContext<Context>()

    @Test
    fun aLanguageChoiceIsReadBackByANewStore() = runBlocking {
        // With nothing saved, the preference reads as SYSTEM.
        assertEquals(LanguagePreference.SYSTEM, SettingsStore(context).languagePreference.first())
        SettingsStore(context).setLanguagePreference(LanguagePreference.ZH)
        val reread = SettingsStore(context)
        assertEquals(LanguagePreference.ZH, reread.languagePreference.first())
        // The derived app language follows the saved ZH preference.
        assertEquals(AppLanguage.ZH, reread.appLanguage.first())
        // The DataStore outlives the test's application: later tests expect the system language.
        reread.setLanguagePreference(LanguagePreference.SYSTEM)
    }

    @Test
    fun theListReopensOnTheTabLeft() = runBlocking {
        // With nothing saved, the list opens on SESSIONS. After a BOTS write, a new store reads
        // BOTS.
        assertEquals(ViewMode.SESSIONS, ViewModeStore(context).mode.first())
        ViewModeStore(context).set(ViewMode.BOTS)
        assertEquals(ViewMode.BOTS, ViewModeStore(context).mode.first())
    }

    @Test
    fun notificationsStayOffUntilEnabledAndKeepTheirCategories() = runBlocking {
        val settings = NotificationSettings(context)
        // Notifications start disabled while the approvals category starts on.
        assertFalse(settings.enabled.first())
        assertTrue(settings.prefs.first().approvals)
        // The update rewrites only the named fields. runFinished, untouched here, is still true
        // when read back.
        settings.update { it.copy(enabled = true, runProgress = false) }
        val reread = NotificationSettings(context).prefs.first()
        assertTrue(reread.enabled)
        assertFalse(reread.runProgress)
        assertTrue(reread.runFinished)
    }

    @Test
    fun hidingAProfileKeepsTheOthersAndCanBeUndone() = runBlocking {
        val store = ProfileIdentityStore(context)
        // The identity key is the two parts joined, "acctwork", which the assertion below uses.
        store.setHidden("acct" + "work", true)
        store.setHidden("acct" + "home", false)
        // Writing hidden = false for home does not make it hidden. Only acctwork is reported as
        // hidden.
        assertEquals(setOf("acctwork"), ProfileIdentityStore(context).identities.first().filterValues { it.hidden }.keys)
        store.setHidden("acctwork", false)
        assertTrue(store.identities.first().values.none { it.hidden })
    }

    @Test
    fun theAvatarLetterPrefersTheDisplayName() {
        // With no identity, the letter is the first letter of the profile name in upper case, "W".
        // The display name " mia" is trimmed and gives "M". A blank display name falls back to the
        // name. With no name, the result is "?".
        assertEquals("W", avatarInitialFor("work", null))
        assertEquals("M", avatarInitialFor("work", ProfileIdentity(displayName = " mia")))
        assertEquals("W", avatarInitialFor("work", ProfileIdentity(displayName = " ")))
        assertEquals("?", avatarInitialFor(null, ProfileIdentity.DEFAULT))
    }

    @Test
    fun anEditedPromptKeepsItsPlace() = runBlocking {
        val prompts = PromptStore(context)
        prompts.save(SavedPrompt("a", "A", "first"))
        prompts.save(SavedPrompt("b", "B", "second"))
        // Saving an existing id replaces that prompt in place. "A2" keeps the first slot ahead of
        // "B".
        prompts.save(SavedPrompt("a", "A2", "edited"))
        assertEquals(listOf("A2", "B"), PromptStore(context).prompts.first().map { it.title })
        // Deleting by id leaves only "b".
        prompts.delete("a")
        assertEquals(listOf("b"), prompts.prompts.first().map { it.id })
    }
}

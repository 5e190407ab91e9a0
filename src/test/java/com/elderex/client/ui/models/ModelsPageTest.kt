package com.elderex.client.ui.models

import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.SemanticsMatcher
import androidx.test.core.app.ActivityScenario
import com.elderex.client.MainActivity
import com.elderex.client.ProgramHarness
import com.elderex.client.settle
import com.elderex.client.startSignedIn
import com.elderex.client.startup
import com.elderex.client.ui.startup.StartupReason
import kotlinx.coroutines.runBlocking
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowNetworkCapabilities

/** The models page from MainActivity's drawer against the gateway stand-in's catalog and config. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp-xhdpi")
class ModelsPageTest {
    @get:Rule
    val harness = ProgramHarness()
    private val compose get() = harness.compose

    /** Lets the program's clock run until [matcher] finds a node. */
    private fun waitFor(matcher: SemanticsMatcher) = harness.settle { compose.onAllNodes(matcher).fetchSemanticsNodes().isNotEmpty() }

    /** Starts signed in on a validated network (the catalog is not fetched while the device counts as offline) and opens the models page. */
    private fun openModelsPage(): ActivityScenario<MainActivity> {
        val manager = harness.context.getSystemService(ConnectivityManager::class.java)!!
        val caps = ShadowNetworkCapabilities.newInstance()
        shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)
        shadowOf(manager).setNetworkCapabilities(manager.activeNetwork, caps)
        val scenario = harness.startSignedIn()
        compose.onNodeWithContentDescription("Menu").performClick()
        compose.onNodeWithText("Models").performClick()
        return scenario
    }

    @Test
    fun aModelBecomesTheDefaultAndAFavorite() {
        openModelsPage()
        // The default provider's group opens by itself.
        waitFor(hasText("echo-large"))
        compose.onNodeWithText("echo-large").performClick()
        waitFor(hasText("echo-large · stand-in"))
        // Favorites follow the account's synced preferences, which wait for a first sync.
        compose.onNodeWithText("Sync now").performClick()
        waitFor(hasText("Account model preferences · 0 pending"))
        compose.onNodeWithContentDescription("Favorite echo-large").performClick()
        waitFor(hasContentDescription("Unfavorite echo-large"))
    }

    @Test
    fun aRecoveryAttemptOfTheStartupReloadsTheShownModelsPage() {
        val scenario = openModelsPage()
        waitFor(hasText("echo · stand-in"))
        // Another client changes the profile's default meanwhile.
        runBlocking { harness.standIns.rest.setProfileModel("default", "stand-in", "echo-large") }
        scenario.onActivity { it.startup().startAttempt(StartupReason.CONNECTION_RECOVERY, debounceMs = 0L) }
        waitFor(hasText("echo-large · stand-in"))
    }
}

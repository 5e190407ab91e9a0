package com.elderex.client.update

import android.app.Application
import android.app.NotificationManager
import android.content.Context
import android.os.Looper
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.elderex.client.MainActivity
import com.elderex.client.data.network.StandIns
import java.time.Duration
import kotlin.random.Random
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The update page, opened from MainActivity by the app_update route the update notices carry. */
@RunWith(RobolectricTestRunner::class)
class UpdatePageTest {
    @get:Rule val compose = createEmptyComposeRule()
    private val app = ApplicationProvider.getApplicationContext<Application>()
    private val standIns = StandIns(app)
    private var scenario: ActivityScenario<MainActivity>? = null

    @After
    fun stop() {
        scenario?.close()
        standIns.close()
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun theRouteListsTheVersionAndAFinishedDownloadPostsItsNotice() {
        publishUpdate(standIns.gateway, "app-5.apk", 5, "1.5", Random(5).nextBytes(256 * 1024))
        app.getSharedPreferences("app_update", Context.MODE_PRIVATE).edit()
            .putString(UpdateRepository.KEY_INDEX_URL, "${standIns.gateway.url}/updates/index.json").commit()
        val open = app.packageManager.getLaunchIntentForPackage(app.packageName)!!.putExtra("extra_route", "app_update")
        scenario = ActivityScenario.launch(open)

        // The startup overlay covers the page until its progress band is done; the host's clock moves only when told.
        compose.waitUntil(20_000) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200))
            compose.onAllNodes(SemanticsMatcher.keyIsDefined(SemanticsProperties.ProgressBarRangeInfo)).fetchSemanticsNodes().isEmpty() &&
                compose.onAllNodesWithText("1.5").fetchSemanticsNodes().isNotEmpty()
        }
        compose.onNodeWithText("Download").performClick()
        // The page hands the download to the foreground service, which the host starts only when asked.
        compose.waitUntil(10_000) {
            shadowOf(Looper.getMainLooper()).idle()
            shadowOf(app).peekNextStartedService() != null
        }
        val started = shadowOf(app).nextStartedService
        assertEquals(UpdateDownloadService::class.java.name, started.component!!.className)
        Robolectric.buildService(UpdateDownloadService::class.java, started).create().startCommand(0, 1)

        val notices = shadowOf(app.getSystemService(NotificationManager::class.java))
        compose.waitUntil(10_000) {
            shadowOf(Looper.getMainLooper()).idle()
            notices.allNotifications.any { it.extras.getString("android.title") == "Update 1.5 downloaded" }
        }
    }
}

package com.elderex.client.update

import android.app.Application
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import com.elderex.client.ProgramHarness
import com.elderex.client.settle
import com.elderex.client.startSignedIn
import kotlin.random.Random
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** The update page, opened from MainActivity by the app_update route the update notices carry. */
@RunWith(RobolectricTestRunner::class)
class UpdatePageTest {
    @get:Rule val program = ProgramHarness()

    @Test
    fun theRouteListsTheVersionAndAFinishedDownloadPostsItsNotice() {
        val app = program.context as Application
        val gateway = program.standIns.gateway
        publishUpdate(gateway, "app-5.apk", 5, "1.5", Random(5).nextBytes(256 * 1024))
        app.getSharedPreferences("app_update", Context.MODE_PRIVATE).edit()
            .putString(UpdateRepository.KEY_INDEX_URL, "${gateway.url}/updates/index.json").commit()
        // The package's launch intent makes MainActivity start as it would from the launcher, with
        // the route added.
        program.launch(app.packageManager.getLaunchIntentForPackage(app.packageName)!!.putExtra("extra_route", "app_update"))

        // The startup overlay covers the page until its progress band is done.
        program.settle {
            // Both conditions must hold: no node carries progress-bar range info any more, and the
            // version name is drawn.
            program.compose.onAllNodes(SemanticsMatcher.keyIsDefined(SemanticsProperties.ProgressBarRangeInfo)).fetchSemanticsNodes().isEmpty() &&
                program.compose.onAllNodesWithText("1.5").fetchSemanticsNodes().isNotEmpty()
        }
        program.compose.onNodeWithText("Download").performClick()
        // The page hands the download to the foreground service, which the host starts only when asked.
        val services = mutableListOf<Intent>()
        program.settle {
            // Drains every service start recorded so far into services; nextStartedService returns
            // null when none remain, which ends the sequence.
            generateSequence { shadowOf(app).nextStartedService }.toCollection(services)
            services.any { it.component?.className == UpdateDownloadService::class.java.name }
        }
        // Other services may have been started too, so only the download service's intent is run.
        val started = services.first { it.component?.className == UpdateDownloadService::class.java.name }
        // Creates the service with that intent and calls onStartCommand with flags 0 and start id
        // 1.
        Robolectric.buildService(UpdateDownloadService::class.java, started).create().startCommand(0, 1)

        // Robolectric's shadow keeps every posted notification, and "android.title" is the
        // standard title extra used to find the finished-download notice.
        val notices = shadowOf(app.getSystemService(NotificationManager::class.java)!!)
        program.settle { notices.allNotifications.any { it.extras.getString("android.title") == "Update 1.5 downloaded" } }
    }

    // The drawer lists ten pages before this entry: a tall window shows it.
    @Test @Config(qualifiers = "h900dp")
    fun theDrawerOffersTheUpdatePageWhileANewerVersionIsOut() {
        val app = program.context as Application
        val gateway = program.standIns.gateway
        publishUpdate(gateway, "app-6.apk", 6, "1.6", Random(6).nextBytes(1024))
        app.getSharedPreferences("app_update", Context.MODE_PRIVATE).edit()
            .putString(UpdateRepository.KEY_INDEX_URL, "${gateway.url}/updates/index.json").commit()
        // The update and the index address are set up before sign-in, so they are in place when
        // the app starts.
        program.startSignedIn()
        program.compose.onNodeWithContentDescription("Menu").performClick()
        // The entry may appear only after the index has been read, so the test waits for it before
        // clicking.
        program.settle { program.compose.onAllNodesWithText("Update").fetchSemanticsNodes().isNotEmpty() }
        program.compose.onNodeWithText("Update").performClick()
        program.settle { program.compose.onAllNodesWithText("1.6").fetchSemanticsNodes().isNotEmpty() }
    }
}

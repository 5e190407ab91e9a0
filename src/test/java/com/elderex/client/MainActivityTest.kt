package com.elderex.client

import android.content.Intent
import android.os.Looper
import androidx.lifecycle.ViewModelProvider
import androidx.test.core.app.ApplicationProvider
import com.elderex.client.ui.startup.StartupUiState
import com.elderex.client.ui.startup.StartupViewModel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    private val app = ApplicationProvider.getApplicationContext<HermesApp>()

    @Test
    fun launcherStartsTheGraphAndEndsStartupWithoutAConfiguration() {
        val launch = checkNotNull(app.packageManager.getLaunchIntentForPackage(app.packageName))
        val activity = Robolectric.buildActivity(MainActivity::class.java, launch).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        assertNotNull(app.pushRegistration)
        // A first start with nothing configured goes on to setup instead of failing.
        val startup = ViewModelProvider(activity)[StartupViewModel::class.java]
        assertEquals(StartupUiState.Hidden, startup.state.value)
    }

    @Test
    fun sharedTextGoesThroughHandleShare() {
        val share = Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, "look at this")
        share.setClass(app, MainActivity::class.java)
        val activity = Robolectric.buildActivity(MainActivity::class.java, share).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        // No gateway is configured: the new chat can't be created, and the failure is reported.
        assertNotNull(ShadowToast.getTextOfLatestToast())
        assertNull(activity.pendingRoute.value)
    }
}

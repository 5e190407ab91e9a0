package com.elderex.client

import android.content.Context
import android.content.Intent
import android.os.Looper
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.core.content.FileProvider
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.elderex.client.data.network.StandIns
import com.elderex.client.data.repository.SessionPhaseStore
import javax.inject.Provider
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.cancelAndJoin
import kotlinx.coroutines.job
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.test.runTest
import org.junit.rules.TestRule
import org.junit.runner.Description
import org.junit.runners.model.Statement
import org.robolectric.Shadows.shadowOf

/**
 * Drives the program from its start for a screen's test: both stand-ins running with the gateway's address stored as
 * the app's setting (a gateway reached directly; ProgramSteps' signInFromFirstStart signs in to the account instead),
 * MainActivity launched by the launcher intent or by [launch]'s intent, and Compose's test rule over it. After the
 * test it closes the activity and the stand-ins and drains the main looper, so that the next Compose test does not hang.
 */
class ProgramHarness(private val profiles: List<String> = listOf("default")) : TestRule {
    val compose: ComposeTestRule = createEmptyComposeRule()
    val context: Context = ApplicationProvider.getApplicationContext()
    lateinit var standIns: StandIns
        private set
    private var scenario: ActivityScenario<MainActivity>? = null

    fun launch(intent: Intent = context.packageManager.getLaunchIntentForPackage(context.packageName)!!): ActivityScenario<MainActivity> =
        ActivityScenario.launch<MainActivity>(intent).also { scenario = it; compose.waitForIdle() }

    override fun apply(base: Statement, description: Description): Statement = object : Statement() {
        override fun evaluate() {
            // Earlier tests' applications still run their scopes' work, which a shared preferences file can wake after
            // they ended: what that throws is theirs. A first test scope takes it, before Compose's rule starts its own.
            runCatching { runTest { } }
            compose.apply(program(base), description).evaluate()
        }
    }

    private fun program(base: Statement) = object : Statement() {
        override fun evaluate() {
            // FileProvider keeps each authority's roots in a static map, which would still name an earlier test's folders.
            (FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as MutableMap<*, *>).clear()
            standIns = StandIns(context, profiles)
            try {
                base.evaluate()
            } finally {
                scenario?.close()
                endAppScope()
                standIns.close()
                shadowOf(Looper.getMainLooper()).idle()
                // The run phases are kept in a data store that outlives the application: a run the test left going
                // would still count as active in the next test.
                runBlocking { SessionPhaseStore(context).write(emptyList()) }
            }
        }
    }

    /**
     * The app's own scope outlives the test's application: end its work, and wait for what is running, before the
     * application goes, so that none of it fails a later test.
     */
    private fun endAppScope() {
        val component = (context as HermesApp).generatedComponent()
        val provider = component.javaClass.getDeclaredField("provideAppScopeProvider").apply { isAccessible = true }
        val scope = (provider.get(component) as Provider<*>).get() as CoroutineScope
        runBlocking { scope.coroutineContext.job.cancelAndJoin() }
    }
}

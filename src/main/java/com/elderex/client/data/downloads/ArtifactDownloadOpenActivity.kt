/*
 * Opens a finished artifact download in another app and then closes. One coroutine reads the app
 * language and waits for the task named by the "task" extra. It checks that the task's owner still
 * matches its device, then hands the completed file to an ACTION_VIEW intent as a FileProvider
 * URI. Failures become localized toasts.
 */
package com.elderex.client.data.downloads

import android.content.ActivityNotFoundException
import android.content.Intent
import android.os.Bundle
import android.widget.Toast
import androidx.activity.ComponentActivity
import androidx.core.content.FileProvider
import androidx.lifecycle.lifecycleScope
import com.elderex.client.data.error.AppError
import com.elderex.client.data.error.AppErrorCode
import com.elderex.client.data.error.artifactDownloadError
import com.elderex.client.data.network.HermesApiException
import com.elderex.client.data.repository.SettingsStore
import com.elderex.client.ui.localization.localizedMessage
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch

/** Opens a completed artifact download in an external viewer, then closes itself. */
@AndroidEntryPoint
class ArtifactDownloadOpenActivity : Hilt_ArtifactDownloadOpenActivity() {
    @Inject lateinit var downloads: ArtifactDownloadManager
    @Inject lateinit var settings: SettingsStore

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        lifecycleScope.launch {
            // Read before the try so both toast paths can localize their text.
            val language = settings.appLanguage.first()
            try {
                val id = intent.getStringExtra("task")
                val task = downloads.awaitTask(id) ?: throw HermesApiException(404, "download missing")
                // A mismatch between the device's current owner and the task's owner aborts with
                // 401 before any file is exposed.
                if (downloads.owner(task.deviceId) != task.owner) throw HermesApiException(401, "owner changed")
                val file = downloads.completedFile(task) ?: throw HermesApiException(404, "file missing")
                // getUriForFile throws if the file lies outside the provider's configured paths,
                // which the outer catch reports.
                val uri = FileProvider.getUriForFile(this@ArtifactDownloadOpenActivity, "$packageName.fileprovider", file)
                try {
                    startActivity(
                        Intent(Intent.ACTION_VIEW)
                            .setDataAndType(uri, task.mimeType ?: "application/octet-stream")
                            .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION),
                    )
                } catch (_: ActivityNotFoundException) {
                    // No app handles this type; it is reported with its own error code instead of
                    // through artifactDownloadError.
                    Toast.makeText(
                        this@ArtifactDownloadOpenActivity,
                        AppError(
                            AppErrorCode.ATTACHMENT_NO_VIEWER,
                            retryable = false,
                        ).localizedMessage(language),
                        Toast.LENGTH_LONG,
                    ).show()
                }
            } catch (error: Exception) {
                Toast.makeText(
                    this@ArtifactDownloadOpenActivity,
                    artifactDownloadError(error).localizedMessage(language),
                    Toast.LENGTH_LONG,
                ).show()
            } finally {
                // Runs after success or either toast, so the activity does not remain open.
                finish()
            }
        }
    }
}

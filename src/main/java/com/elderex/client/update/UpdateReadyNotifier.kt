package com.elderex.client.update

import com.elderex.client.notifications.HermesNotifier
import com.elderex.client.ui.localization.AppLanguageProvider
import com.elderex.client.ui.localization.localized
import javax.inject.Inject
import javax.inject.Singleton

/** Notifies that a downloaded update is ready to install. */
@Singleton
class UpdateReadyNotifier @Inject constructor(
    private val notifier: HermesNotifier,
    private val languages: AppLanguageProvider,
) {
    /** The notice opens the update page, where the verified APK is installed. */
    fun notifyDownloaded(version: UpdateVersion) {
        val language = languages.current
        notifier.postNotice(
            channelId = CHANNEL_ID,
            channelName = language.localized("应用更新", "App updates"),
            id = NOTIFICATION_ID,
            title = language.localized("更新 ${version.versionName} 已下载", "Update ${version.versionName} downloaded"),
            text = language.localized("点按即可安装。", "Tap to install."),
            route = "app_update",
        )
    }

    private companion object {
        const val CHANNEL_ID = "update_ready"
        /** Next to the progress notice (990103) so the two never share an id. */
        const val NOTIFICATION_ID = 990_104
    }
}

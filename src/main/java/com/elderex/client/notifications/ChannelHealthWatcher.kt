package com.elderex.client.notifications

import android.content.Context
import com.elderex.client.data.repository.ProfileManager
import com.elderex.client.data.repository.ToolsRepository
import com.elderex.client.ui.localization.AppLanguageProvider
import com.elderex.client.ui.localization.localized
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Singleton

/** Notifies when a messaging channel fails. */
@Singleton
class ChannelHealthWatcher @Inject constructor(
    @ApplicationContext private val context: Context,
    private val tools: ToolsRepository,
    private val profiles: ProfileManager,
    private val notifier: HermesNotifier,
    private val languages: AppLanguageProvider,
) {
    /** Platforms already reported, kept on disk: each job run may be a new process. */
    private val prefs by lazy { context.getSharedPreferences("channel_health", Context.MODE_PRIVATE) }

    /**
     * Reads the platforms of the active profile and posts one notice per platform that went down
     * since the last check (the gateway's own needs-attention verdict). A platform that recovered
     * loses its notice and is reported again if it fails again. Returns how many are down.
     */
    suspend fun check(): Int {
        val platforms = tools.messagingPlatforms(profiles.active.value.takeIf { it.isNotBlank() })
        val down = platforms.filter { it.needsAttention }
        val reported = prefs.getStringSet(KEY_REPORTED, emptySet()).orEmpty()
        val language = languages.current
        down.filter { it.id !in reported }.forEach { platform ->
            val name = platform.name?.takeIf { it.isNotBlank() } ?: platform.id
            notifier.postNotice(
                channelId = CHANNEL_ID,
                channelName = language.localized("消息通道", "Messaging channels"),
                id = noticeId(platform.id),
                title = language.localized("$name 通道出现故障", "$name channel failed"),
                text = platform.errorMessage?.takeIf { it.isNotBlank() }
                    ?: language.localized("消息无法通过它送达。", "Messages can't be delivered through it."),
                route = ROUTE,
            )
        }
        (reported - down.map { it.id }.toSet()).forEach { notifier.cancel(noticeId(it)) }
        prefs.edit().putStringSet(KEY_REPORTED, down.map { it.id }.toSet()).apply()
        return down.size
    }

    /** A platform's notice keeps its id across checks, off the app's fixed ids. */
    private fun noticeId(platform: String): Int {
        var id = "channel:$platform".hashCode()
        while (id in Notif.RESERVED_IDS) id++
        return id
    }

    private companion object {
        const val CHANNEL_ID = "channel_health"
        const val KEY_REPORTED = "reported"
        /** The messaging settings page. */
        const val ROUTE = "messaging"
    }
}

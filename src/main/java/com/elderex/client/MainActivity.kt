package com.elderex.client

import com.elderex.client.data.auth.AccountSessionManager
import com.elderex.client.data.feedback.FeedbackReporter
import com.elderex.client.data.repository.ChatMediaRepository
import com.elderex.client.data.repository.ChatRepository
import com.elderex.client.data.repository.ProfileIdentityStore
import com.elderex.client.data.repository.ProfileManager
import com.elderex.client.data.repository.SettingsStore
import com.elderex.client.share.PendingShareStore
import com.elderex.client.ui.localization.AppLanguageProvider
import com.elderex.client.ui.startup.ForegroundRecoveryCoordinator
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject

/** The launcher activity; Hilt_MainActivity fills these fields as soon as a context exists. */
@AndroidEntryPoint
class MainActivity : Hilt_MainActivity() {
    @Inject lateinit var accountSessions: AccountSessionManager
    @Inject lateinit var settingsStore: SettingsStore
    @Inject lateinit var profileManager: ProfileManager
    @Inject lateinit var profileIdentityStore: ProfileIdentityStore
    @Inject lateinit var chat: ChatRepository
    @Inject lateinit var pendingShare: PendingShareStore
    @Inject lateinit var languages: AppLanguageProvider
    @Inject internal lateinit var foregroundRecovery: ForegroundRecoveryCoordinator
    @Inject lateinit var feedbackReporter: FeedbackReporter
    @Inject lateinit var chatMedia: ChatMediaRepository
}

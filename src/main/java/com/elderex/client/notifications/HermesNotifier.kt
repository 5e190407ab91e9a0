package com.elderex.client.notifications

import android.content.Context
import com.elderex.client.data.repository.ProfileIdentityStore
import com.elderex.client.ui.localization.AppLanguageProvider
import kotlinx.coroutines.CoroutineScope

/** Posts the app's notifications. */
class HermesNotifier(
    private val context: Context,
    private val languages: AppLanguageProvider,
    private val identities: ProfileIdentityStore,
    private val scope: CoroutineScope,
)

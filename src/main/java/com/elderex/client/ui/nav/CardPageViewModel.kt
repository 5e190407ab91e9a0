/*
 * Backs the drawer's update entry. It exposes the update badge's availability flow and asks the
 * badge to refresh once, when the view model is first created.
 */
package com.elderex.client.ui.nav

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.elderex.client.data.auth.AccountSessionManager
import com.elderex.client.data.feedback.FeedbackReporter
import com.elderex.client.data.network.GatewayHealthMonitor
import com.elderex.client.data.network.HermesRestApi
import com.elderex.client.data.progress.SessionRuntimeStore
import com.elderex.client.data.repository.ConfigRepository
import com.elderex.client.data.repository.ProfileManager
import com.elderex.client.data.repository.SettingsStore
import com.elderex.client.data.repository.ToolsRepository
import com.elderex.client.update.UpdateBadge
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

/** The drawer's card: an entry to the update page while a newer version is out, checked once per start. */
@HiltViewModel
class CardPageViewModel @Inject constructor(
    private val profileManager: ProfileManager,
    private val tools: ToolsRepository,
    private val configRepo: ConfigRepository,
    private val settingsStore: SettingsStore,
    private val rest: HermesRestApi,
    private val accountSessions: AccountSessionManager,
    private val healthMonitor: GatewayHealthMonitor,
    private val runtimeStore: SessionRuntimeStore,
    private val updateBadge: UpdateBadge,
    private val feedbackReporter: FeedbackReporter,
) : ViewModel() {
    /**
     * This is the badge's own flow, exposed without a copy, so it reflects every change the badge
     * makes.
     */
    val updateAvailable: StateFlow<Boolean> = updateBadge.available

    /**
     * init runs once per view model instance. The refresh is therefore not repeated on
     * recomposition, only when a new instance is created.
     */
    init {
        // The refresh runs in the view model's scope, so it is cancelled if the view model is
        // cleared first.
        viewModelScope.launch { updateBadge.refresh() }
    }
}

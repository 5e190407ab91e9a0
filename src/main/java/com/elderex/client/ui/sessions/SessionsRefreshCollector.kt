package com.elderex.client.ui.sessions

import kotlinx.coroutines.flow.FlowCollector

/**
 * Refreshes the session list and cron alerts on every emission, and reloads the
 * project tree and the archived list when they have already been loaded.
 */
internal class SessionsRefreshCollector(private val viewModel: SessionsViewModel) : FlowCollector<String> {
    /**
     * The emitted string is never read; every emission triggers the same refresh steps.
     */
    override suspend fun emit(value: String) {
        viewModel.refresh()
        viewModel.refreshCronAlerts()
        // An empty tree or archive counts as not loaded, so it is left unfetched.
        if (viewModel._projects.value.tree.isNotEmpty()) viewModel.loadProjectTree()
        if (viewModel._archived.value.sessions.isNotEmpty()) viewModel.loadArchived()
    }
}

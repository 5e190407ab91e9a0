/*
 * Wraps the view model's refresh call as a plain () -> Unit function object.
 */
package com.elderex.client.ui.sessions

/**
 * Function reference to [SessionsViewModel.refresh].
 */
internal class RefreshSessions(
    private val viewModel: SessionsViewModel
) : () -> Unit {
    /**
     * Each call triggers exactly one refresh.
     */
    override fun invoke() {
        viewModel.refresh()
    }
}

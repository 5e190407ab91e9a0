package com.elderex.client.ui.sessions

/**
 * Action that asks the view model to reload the session list.
 */
internal class RefreshSessionsAction(
    private val vm: SessionsViewModel,
) : () -> Unit {
    /**
     * Keeps only the view model, so one instance can serve every caller.
     */
    override fun invoke() {
        vm.refresh()
    }
}

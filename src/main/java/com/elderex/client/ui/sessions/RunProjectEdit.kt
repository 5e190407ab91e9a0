package com.elderex.client.ui.sessions

import java.util.concurrent.CancellationException

/** Run a project mutation, then refresh the tree; failures surface in the projects state's error. */
internal suspend fun SessionsViewModel.runProjectEdit(block: suspend () -> Unit, stage: String) {
    try {
        block()
        loadProjectTree()
    } catch (e: CancellationException) {
        throw e
    } catch (e: Exception) {
        // The tree is left as it was; only the error field changes.
        _projects.value = _projects.value.copy(error = projectEditError(e, stage))
    }
}

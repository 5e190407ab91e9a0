package com.elderex.client.ui.nav

import com.elderex.client.ui.workspace.WorkspacePreferenceState

// Applies a new width directly to the in-memory preference state.
internal fun widthSetter(state: WorkspacePreferenceState): (Float) -> Unit =
    { state.width(it) }

package com.elderex.client.ui.startup

/** Progress bounds for a startup phase: the active target and the cap while waiting. */
internal data class ProgressBand(
    val activeTarget: Float,
    val waitingCap: Float,
)

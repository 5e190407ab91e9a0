package com.elderex.client.data.repository

/** What a model switch did: applied now (maybe with a warning), deferred to the next turn, or awaiting confirmation. */
sealed interface ModelSwitchResult {
    data class Applied(val model: String, val warning: String?) : ModelSwitchResult
    data object Deferred : ModelSwitchResult
    data object ConfirmationRequired : ModelSwitchResult
}

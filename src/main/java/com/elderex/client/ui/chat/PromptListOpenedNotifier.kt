/*
 * Calls the opened callback if the list is open, reading it through State so the newest lambda
 * runs.
 */
package com.elderex.client.ui.chat

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State

internal suspend fun notifyPromptListOpened(
    promptListOpen: MutableState<Boolean>,
    latestPromptListOpened: State<() -> Unit>,
) {
    if (promptListOpen.value) latestPromptListOpened.value()
}

/*
 * Runs the latest prompt-list-opened callback from its State holder, but only while promptListOpen
 * is true.
 */
package com.elderex.client.ui.chat

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State

suspend fun chatMessageListLatestPromptNotifier(promptListOpen: MutableState<Boolean>, latestPromptListOpenedDelegate: State<() -> Unit>) {
    if (promptListOpen.value) {
        latestPromptListOpenedDelegate.value()
    }
}

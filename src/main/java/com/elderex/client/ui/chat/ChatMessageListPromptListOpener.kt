/*
 * Sets promptListOpen for any positive tick; a tick of 0 leaves it unchanged.
 */
package com.elderex.client.ui.chat

import androidx.compose.runtime.MutableState

suspend fun chatMessageListPromptListOpener(openPromptListTick: Long, promptListOpen: MutableState<Boolean>) {
    if (openPromptListTick > 0L) {
        promptListOpen.value = true
    }
}

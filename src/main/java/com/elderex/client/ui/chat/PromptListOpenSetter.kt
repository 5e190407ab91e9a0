/*
 * Opens the prompt list for a positive tick; a zero or negative tick leaves it as it is.
 */
package com.elderex.client.ui.chat

import androidx.compose.runtime.MutableState

internal suspend fun setPromptListOpenIfTicked(
    openPromptListTick: Long,
    promptListOpen: MutableState<Boolean>,
) {
    if (openPromptListTick <= 0L) return
    promptListOpen.value = true
}

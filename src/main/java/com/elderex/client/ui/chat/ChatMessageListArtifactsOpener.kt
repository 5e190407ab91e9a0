/*
 * Opens the artifacts panel and clears artifactContext for any positive tick; a tick of 0 changes
 * nothing.
 */
package com.elderex.client.ui.chat

import androidx.compose.runtime.MutableState

suspend fun chatMessageListArtifactsOpener(openArtifactsTick: Long, artifactsOpen: MutableState<Boolean>, artifactContext: MutableState<Boolean>) {
    if (openArtifactsTick > 0L) {
        artifactsOpen.value = true
        artifactContext.value = false
    }
}

/*
 * Runs the latest artifacts-history callback from its State holder, but only while artifactsOpen
 * is true.
 */
package com.elderex.client.ui.chat

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State

suspend fun chatMessageListArtifactsHistoryLoader(artifactsOpen: MutableState<Boolean>, artifactsHistoryLoaderDelegate: State<() -> Unit>) {
    if (artifactsOpen.value) {
        artifactsHistoryLoaderDelegate.value()
    }
}

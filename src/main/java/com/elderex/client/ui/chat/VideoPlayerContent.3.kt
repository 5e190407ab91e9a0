/*
 * Builds small video player controls: hold-speed dropdown items, buttons for a playback error or a
 * cache failure, and plain helpers that run a toggle, speed or fullscreen callback. The hold-speed
 * item and the toggle, speed-pick and fullscreen helpers each add one to the shared
 * interactionCount state, so a caller watching that counter sees each of those clicks. Both menu
 * pickers also write false to their menu's open flag, closing the dropdown after a choice. Labels
 * come from localized, which picks the Chinese or English text by language.
 */
package com.elderex.client.ui.chat

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.FlowRowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Check
import androidx.compose.material3.Button
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Icon
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.graphics.Color
import com.elderex.client.ui.localization.AppLanguage
import com.elderex.client.ui.localization.localized

// This file holds part of the VideoPlayerContent code. It covers the hold-speed menu items,
// the retry, download and cache-failure buttons, and the small actions that toggle playback,
// pick a speed or go fullscreen while counting user interaction.
@Composable
private fun ColumnScope.holdSpeedMenuItems(
    onHoldSpeed: (Float) -> Unit,
    language: AppLanguage,
    holdSpeedMenu: MutableState<Boolean>,
    interactionCount: MutableIntState,
    holdSpeed: Float,
) {
    // One item per entry of VIDEO_HOLD_SPEEDS; each click lambda is remembered per onHoldSpeed and
    // speed, so recomposition reuses it until either one changes.
    VIDEO_HOLD_SPEEDS.forEach { speed ->
        DropdownMenuItem(
            text = { Text(localized(language, "长按 " + speedLabel(speed), "Hold " + speedLabel(speed))) },
            onClick = remember(onHoldSpeed, speed) {
                {
                    // Order is callback, then close the menu, then count the click, the same order
                    // selectSpeedAndClose uses.
                    onHoldSpeed(speed)
                    holdSpeedMenu.value = false
                    interactionCount.intValue = interactionCount.intValue + 1
                }
            },
            // Marks the currently selected hold speed.
            leadingIcon = { if (holdSpeed == speed) Icon(Icons.Rounded.Check, null) },
        )
    }
}

@Composable
private fun FlowRowScope.retryAndDownloadButtons(
    error: com.elderex.client.data.error.AppError,
    onRetry: () -> Unit,
    downloaded: Boolean,
    download: () -> Unit,
    openExternally: (() -> Unit)?,
    language: AppLanguage,
) {
    // Retry appears only for errors marked retryable; otherwise the row starts with the download
    // or player button.
    error.retryable.let { canRetry -> if (canRetry) Button(onClick = onRetry){ Text(localized(language, "重试", "Retry")) } }
    // Before download this offers Download; afterwards it offers Other player only when
    // openExternally is non-null, so a downloaded file with no opener shows no second button.
    if (!downloaded) {
        OutlinedButton(onClick = download) { Text(localized(language, "下载", "Download")) }
    } else {
        openExternally?.let { OutlinedButton(onClick = it) { Text(localized(language, "其他播放器", "Other player")) } }
    }
}

private fun togglePlayAndBump(onTogglePlay: () -> Unit, interactionCount: MutableIntState) {
    // The count rises before the callback runs, unlike the two speed pickers.
    interactionCount.intValue = interactionCount.intValue + 1
    onTogglePlay()
}

private fun selectSpeedAndClose(
    onSpeed: (Float) -> Unit,
    speed: Float,
    speedMenuOpen: MutableState<Boolean>,
    interactionCount: MutableIntState,
) {
    onSpeed(speed)
    speedMenuOpen.value = false
    interactionCount.intValue = interactionCount.intValue + 1
}

private fun fullscreenAndBump(onFullscreen: () -> Unit, interactionCount: MutableIntState) {
    interactionCount.intValue = interactionCount.intValue + 1
    onFullscreen()
}

@Composable
private fun FlowRowScope.cacheFailureButtons(
    failure: com.elderex.client.data.error.AppError,
    onCacheRetry: () -> Unit,
    onStatusDiagnostics: (com.elderex.client.data.error.AppError) -> Unit,
    language: AppLanguage,
) {
    // Caching retry is offered only for retryable failures, while Copy diagnostics always shows
    // and passes the same failure to onStatusDiagnostics.
    if (failure.retryable) TextButton(onClick = onCacheRetry) { Text(localized(language, "重试缓存", "Retry caching"), color = Color.White) }
    TextButton(onClick = { onStatusDiagnostics(failure) }) { Text(localized(language, "复制诊断", "Copy diagnostics"), color = Color.White) }
}

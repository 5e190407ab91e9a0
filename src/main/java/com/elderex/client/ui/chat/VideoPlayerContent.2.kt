/*
 * Builds parts of an in-chat video player's controls: a controls composable that keeps playback
 * and menu state and hides itself after idle time, a localized speed label, the overflow menu's
 * items, and a minutes:seconds formatter. The menu items receive the caller's MutableState
 * handles, so closing the menu, opening the cache or hold-speed dialogs and bumping the
 * interaction counter all write straight into the caller's state. Bumping that counter restarts
 * the auto-hide timer because the counter is one of the effect's keys.
 */
package com.elderex.client.ui.chat

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.media3.exoplayer.ExoPlayer
import com.elderex.client.data.video.VideoPrecacheState
import com.elderex.client.ui.localization.AppLanguage
import com.elderex.client.ui.localization.localized
import kotlinx.coroutines.delay

@Composable
private fun PlayerControls(
    player: ExoPlayer,
    videoSize: Int?,
    job: VideoDownloadJob?,
    precache: VideoPrecacheState,
    language: AppLanguage,
    downloadProgressVisibility: VideoProgressVisibility,
    speed: Float,
    holdSpeed: Float,
    holdSpeedActive: Boolean,
    useVolumeKeys: Boolean,
    maximized: Boolean,
    canToggleSize: Boolean,
    isFullscreen: Boolean,
    onToggleMaximize: () -> Unit,
    onToggleFullscreen: () -> Unit,
    onPlayPause: () -> Unit,
    onSkip: (Long) -> Unit,
    onSpeed: (Float) -> Unit,
    onSeek: (Long) -> Unit,
    onScrubbingChange: (Boolean) -> Unit,
    onHoldSpeed: (Float) -> Unit,
    onHoldStart: () -> Unit,
    onHoldEnd: () -> Unit,
    onDownload: () -> Unit,
    onRetryDownload: () -> Unit,
    onCancelDownload: () -> Unit,
    onOpenExternally: (() -> Unit)?
) {
    // State keyed on player is rebuilt when a different player instance is passed, so position,
    // duration, buffer and seek values never carry over; isPlaying starts from playWhenReady.
    var isPlaying by remember(player) { mutableStateOf(player.playWhenReady) }
    var durationMs by remember(player) { mutableLongStateOf(0L) }
    var positionMs by remember(player) { mutableLongStateOf(0L) }
    var bufferedMs by remember(player) { mutableLongStateOf(0L) }
    var seeking by remember(player) { mutableStateOf<Float?>(null) }
    // The unkeyed UI state from here down survives a change of player.
    var controls by remember { mutableStateOf(true) }
    var settings by remember { mutableStateOf(false) }
    var menu by remember { mutableStateOf(false) }
    var speedMenu by remember { mutableStateOf(false) }
    var holdMenu by remember { mutableStateOf(false) }
    var detailHover by remember { mutableStateOf(false) }
    var topHover by remember { mutableStateOf(false) }
    var bottomHover by remember { mutableStateOf(false) }
    // Serves only as a change counter; each increment relaunches the hide effect below.
    var interaction by remember { mutableIntStateOf(0) }
    var cacheDetails by remember { mutableStateOf(false) }

    // Any key change cancels the running effect and starts a new one, so a pending hide is dropped
    // whenever a hover, menu, download state or the interaction counter changes.
    LaunchedEffect(
        detailHover,
        topHover,
        bottomHover,
        settings,
        menu,
        speedMenu,
        holdMenu,
        job?.state,
        interaction,
        cacheDetails
    ) {
        // Controls stay pinned while detail hover or any menu or dialog is open, or while a
        // download is Queued or Downloading; top and bottom hover only restart the timer.
        val hold = detailHover || settings || menu || speedMenu || holdMenu ||
            job?.let { it.state == VideoDownloadState.Queued || it.state == VideoDownloadState.Downloading } == true
        if (hold) controls = true else {
            // Otherwise the controls hide after 3 seconds with no key change.
            delay(3_000)
            controls = false
        }
    }
}

/**
 * 1f gives the "Normal" wording; other speeds drop a trailing ".0", e.g. 2f becomes "2x" and 1.5f
 * becomes "1.5x".
 */
@Composable
private fun localizedSpeedLabel(speed: Float, language: AppLanguage): String = localized(
    language,
    if (speed == 1f) "正常" else "${speed.toString().removeSuffix(".0")}x",
    if (speed == 1f) "Normal" else "${speed.toString().removeSuffix(".0")}x"
)

@Composable
private fun ColumnScope.VideoPlayerMenuItems(
    downloaded: Boolean,
    download: () -> Unit,
    precache: VideoPrecacheState,
    openExternally: (() -> Unit)?,
    language: AppLanguage,
    menu: MutableState<Boolean>,
    interaction: MutableIntState,
    cacheDetails: MutableState<Boolean>,
    holdSpeed: Float,
    holdMenu: MutableState<Boolean>
) {
    // Disabled once downloaded; a click closes the menu, counts as interaction, then starts the
    // download.
    DropdownMenuItem(
        text = { Text(localized(language, if (downloaded) "已下载" else "下载", if (downloaded) "Downloaded" else "Download")) },
        onClick = remember(download) {
            {
                menu.value = false
                interaction.intValue += 1
                download()
            }
        },
        enabled = !downloaded
    )
    // Shown only when the precache state reports a nonzero size.
    if (precache.size > 0) {
        DropdownMenuItem(
            text = { Text(localized(language, "缓存详情", "Cache details")) },
            onClick = remember { { menu.value = false; cacheDetails.value = true; interaction.intValue += 1 } }
        )
    }
    DropdownMenuItem(
        text = { Text(localized(language, "长按加速：${speedLabel(holdSpeed)}", "Hold speed: ${speedLabel(holdSpeed)}")) },
        onClick = remember { { menu.value = false; holdMenu.value = true; interaction.intValue += 1 } }
    )
    // Present only when an external-open callback is given; unlike the other items it does not
    // bump the interaction counter.
    openExternally?.let { open ->
        DropdownMenuItem(
            text = { Text(localized(language, "其他播放器", "Other player")) },
            onClick = remember(open) { { menu.value = false; open() } }
        )
    }
}

/**
 * Negative input clamps to 00:00, and minutes are not wrapped into hours: 125,000 ms gives
 * "02:05", while 3,723,000 ms gives 3723 s and "62:03".
 */
private fun formatPlaybackTime(milliseconds: Long): String {
    val totalSeconds = (milliseconds / 1000).coerceAtLeast(0)
    val minutes = totalSeconds / 60
    val seconds = totalSeconds % 60
    return "%02d:%02d".format(minutes, seconds)
}

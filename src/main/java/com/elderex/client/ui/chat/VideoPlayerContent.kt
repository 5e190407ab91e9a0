/*
 * Draws a full-screen video player overlay in Compose. The caller's video composable sits at the
 * bottom, with a touch surface, a boost badge, top and bottom control bars, a centre play button
 * or buffering indicator, and an error card layered above it. Playback facts arrive through
 * VideoPlayerState and the other parameters, and every user action leaves through a callback. The
 * only state kept here is UI state: menu and dialog flags, the in-progress drag value, and a
 * counter that restarts the auto-hide timer. VideoTimeline paints the progress bar on a Canvas
 * beneath a Slider whose own track is empty, and two formatters turn byte counts and transfer
 * rates into labels.
 */
package com.elderex.client.ui.chat

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.WindowInsetsSides
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.only
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.safeDrawing
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.sizeIn
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Check
import androidx.compose.material.icons.rounded.Close
import androidx.compose.material.icons.rounded.Fullscreen
import androidx.compose.material.icons.rounded.FullscreenExit
import androidx.compose.material.icons.rounded.MoreVert
import androidx.compose.material.icons.rounded.Pause
import androidx.compose.material.icons.rounded.PlayArrow
import androidx.compose.material.icons.rounded.Replay
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Slider
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.elderex.client.data.error.AppError
import com.elderex.client.data.video.VideoNetworkSpeed
import com.elderex.client.data.video.VideoPrecacheState
import com.elderex.client.ui.components.FeedbackBubbleIcon
import com.elderex.client.ui.localization.AppLanguage
import com.elderex.client.ui.localization.LocalAppLanguage
import com.elderex.client.ui.localization.localized
import com.elderex.client.ui.localization.localizedMessage
import kotlinx.coroutines.delay

/**
 * Playback itself is not driven here: after onTogglePlay, onSeek, onSpeed or onFullscreen the
 * caller must send back a new state or flag for the UI to change. Every callback defaults to a
 * no-op. A null openExternally, onAnnotate or onReviewNotes hides the related control entirely.
 */
@OptIn(ExperimentalLayoutApi::class)
@Composable
fun VideoPlayerContent(
    name: String,
    state: VideoPlayerState,
    error: AppError? = null,
    fullscreen: Boolean = false,
    canPlay: Boolean = true,
    downloaded: Boolean = false,
    download: () -> Unit = {},
    openExternally: (() -> Unit)? = null,
    onClose: () -> Unit = {},
    onFullscreen: () -> Unit = {},
    onTogglePlay: () -> Unit = {},
    onSeek: (Long) -> Unit = {},
    onRetry: () -> Unit = {},
    onDiagnostics: () -> Unit = {},
    onSpeed: (Float) -> Unit = {},
    onBoost: (Boolean) -> Unit = {},
    holdSpeed: Float = 2f,
    onHoldSpeed: (Float) -> Unit = {},
    networkSpeed: VideoNetworkSpeed? = null,
    precache: VideoPrecacheState = VideoPrecacheState(),
    onCacheRetry: () -> Unit = {},
    onStatusDiagnostics: (AppError) -> Unit = {},
    onAnnotate: (() -> Unit)? = null,
    onReviewNotes: (() -> Unit)? = null,
    annotating: Boolean = false,
    annotationStartMs: Long? = null,
    annotations: VideoAnnotationTimeline = VideoAnnotationTimeline(),
    onScrubbing: (Boolean) -> Unit = {},
    video: @Composable () -> Unit = {},
) {
    // The language is read once and passed, with both the Chinese and English text, to every
    // localized call below.
    val language = LocalAppLanguage.current
    // This is null when networkSpeed is null, so neither the buffering overlay nor the cache
    // progress gets a speed line. The compact form is the bare rate, e.g. "1.5 MB/s", without the
    // "Buffer speed" prefix.
    val transferLabel = networkSpeed?.let { videoNetworkSpeedLabel(it, language, true) }
    // The flag is kept as a MutableState object, not only as a delegate, so
    // CloseCacheDetailsButton can clear the same value that showCacheDetails reads and writes.
    val cacheDetails = remember { mutableStateOf(false) }
    var showCacheDetails by cacheDetails
    // This is the timer-driven flag only; what actually decides visibility is controlsShown, which
    // also ORs in controlsPinned.
    var controlsVisible by remember { mutableStateOf(true) }
    var menuVisible by remember { mutableStateOf(false) }
    var speedMenuVisible by remember { mutableStateOf(false) }
    var holdMenuVisible by remember { mutableStateOf(false) }
    // The gesture lambda and the dispose block are captured once, so they go through these holders
    // to reach the latest onBoost and onScrubbing the caller passed.
    val currentBoost by rememberUpdatedState(onBoost)
    val currentScrubbing by rememberUpdatedState(onScrubbing)
    // This is non-null only while the user drags the timeline. It holds the dragged position in
    // milliseconds as a Float, and the seek is committed only when the drag finishes.
    var scrubValue by remember { mutableStateOf<Float?>(null) }
    // This counter is bumped after user interactions. Because it is a key of the LaunchedEffect
    // below, each bump cancels the pending delay and starts a fresh 3-second countdown.
    var interactionVersion by remember { mutableIntStateOf(0) }
    // Controls stay visible while anything needs the user's attention.
    val controlsPinned = annotating ||
        !state.wantsPlay || state.buffering || state.seeking ||
        error != null || menuVisible || showCacheDetails ||
        speedMenuVisible ||
        holdMenuVisible ||
        scrubValue != null
    // If the player leaves composition mid-drag, onValueChangeFinished never runs, so disposal
    // reports scrubbing as finished. It reports false even when no drag was in progress.
    DisposableEffect(Unit) {
        onDispose {
            currentScrubbing(false)
        }
    }
    // Any change to the pin state or to the counter restarts this effect. Example: with nothing
    // pinned, tapping pause makes wantsPlay false, which pins the controls with no timer. Tapping
    // play again unpins them and bumps the counter, so they hide 3 s later unless another
    // interaction restarts the countdown.
    LaunchedEffect(controlsPinned, interactionVersion) {
        controlsVisible = true
        if (!controlsPinned) {
            // The delay is cancelled whenever a key changes, so the line below runs only after
            // 3000 ms with no new interaction and no change in pinning.
            delay(3_000)
            controlsVisible = false
        }
    }
    // While pinned, the controls stay on screen even if a tap has set controlsVisible to false.
    val controlsShown = controlsVisible || controlsPinned

    // ended is checked first, so a finished video shows Replay even if wantsPlay is still true.
    // Both play buttons use this label.
    val playLabel = when {
        state.ended -> localized(language, "重新播放", "Replay")
        state.wantsPlay -> localized(language, "暂停", "Pause")
        else -> localized(language, "继续播放", "Play")
    }
    // Children stack in the order written: video, touch surface, boost badge, top bar, then either
    // the error card or the centre control and bottom bar. Later layers draw on top of earlier
    // ones.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(Color.Black),
    ) {
        // The video goes first so that every overlay draws above it.
        video()
        // This full-size surface lies above the video and under all controls. The flag passed to
        // videoSpeedGesture is true only when canPlay holds, playback is wanted, and there is no
        // buffering, seek or error. One lambda toggles the controls and the other forwards a
        // Boolean to the latest onBoost.
        Box(
            modifier = Modifier
                .fillMaxSize()
                .testTag("video-touch-surface")
                .videoSpeedGesture(
                    canPlay && state.wantsPlay && !state.buffering && !state.seeking && error == null,
                    localized(language, "显示或隐藏播放控件", "Show or hide playback controls"),
                    {
                        // Only showing the controls bumps the counter and restarts the 3 s timer;
                        // hiding them leaves the timer alone. While the controls are pinned,
                        // controlsShown keeps them visible regardless of this toggle.
                        controlsVisible = !controlsVisible
                        if (controlsVisible) interactionVersion += 1
                    },
                    { currentBoost(it) },
                ),
        )
        // The badge appears whenever the state reports boosting, and it shows the current
        // state.speed.
        if (state.boosting) {
            Text(
                localized(language, "${speedLabel(state.speed)} 加速播放", "${speedLabel(state.speed)} speed boost"),
                modifier = Modifier
                    .align(Alignment.TopCenter)
                    .padding(top = 80.dp)
                    .background(Color.Black.copy(alpha = 0.7f), MaterialTheme.shapes.small)
                    .padding(12.dp),
                color = Color.White,
                style = MaterialTheme.typography.labelLarge,
            )
        }
        // The background comes before windowInsetsPadding, so the dark bar extends behind the
        // status bar and cutouts while the buttons stay inside the safe area.
        if (controlsShown) {
            Row(
                modifier = Modifier
                    .align(Alignment.TopCenter)
                    .fillMaxWidth()
                    .background(Color.Black.copy(alpha = 0.68f))
                    .windowInsetsPadding(WindowInsets.safeDrawing.only(WindowInsetsSides.Top + WindowInsetsSides.Horizontal))
                    .padding(horizontal = 8.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                MediaButton(Icons.Rounded.Close, localized(language, "关闭", "Close"), onClick = onClose)
                // weight(1f) gives the title all leftover width, so a long name ellipsizes and the
                // buttons stay at the end.
                Text(
                    name,
                    modifier = Modifier.weight(1f).padding(horizontal = 8.dp),
                    color = Color.White,
                    style = MaterialTheme.typography.titleSmall,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
                // While annotating, the icon becomes a "Done" text button that calls the same
                // onAnnotate. The caller decides what annotating becomes next.
                if (onAnnotate != null) {
                    if (annotating) {
                        TextButton(onAnnotate) {
                            Text(localized(language, "完成批注", "Done"), color = Color.White)
                        }
                    } else MediaButton(
                        FeedbackBubbleIcon,
                        localized(language, "批注", "Annotate"),
                        onClick = onAnnotate,
                    )
                }
                // This Box anchors both the main menu and the default-boost menu to the More
                // button.
                Box {
                    // Opening the menu sets menuVisible, which pins the controls and so restarts
                    // the timer effect without a countdown.
                    MediaButton(
                        Icons.Rounded.MoreVert,
                        localized(language, "更多", "More"),
                        onClick = {
                            menuVisible = true
                        },
                    )
                    // Dismissing the menu bumps the counter, so the 3 s countdown starts fresh
                    // once the menu is gone.
                    DropdownMenu(
                        expanded = menuVisible,
                        onDismissRequest = {
                            menuVisible = false
                            interactionVersion += 1
                        },
                    ) {
                        // Each menu item closes the menu and bumps the counter before it runs the
                        // action.
                        DropdownMenuItem(
                            text = { Text(localized(language, "下载", "Download")) },
                            onClick = {
                                menuVisible = false
                                interactionVersion += 1
                                download()
                            },
                        )
                        // The external-player item appears only when openExternally was provided.
                        openExternally?.let {
                            DropdownMenuItem(
                                text = { Text(localized(language, "交给外部播放器", "Open in external player")) },
                                onClick = {
                                    menuVisible = false
                                    interactionVersion += 1
                                    it()
                                },
                            )
                        }
                        // There is no counter bump here: showCacheDetails becomes true in the same
                        // handler as menuVisible becomes false, so the controls stay pinned while
                        // the dialog is open.
                        DropdownMenuItem(
                            text = { Text(localized(language, "缓存详情", "Cache details")) },
                            onClick = {
                                menuVisible = false
                                showCacheDetails = true
                            },
                        )
                        // This item hands off to the second menu. Turning menuVisible off and
                        // holdMenuVisible on in one handler keeps controlsPinned true throughout.
                        DropdownMenuItem(
                            text = {
                                Text(
                                    localized(
                                        language,
                                        "默认加速 ${speedLabel(holdSpeed)}",
                                        "Default boost ${speedLabel(holdSpeed)}",
                                    ),
                                )
                            },
                            onClick = {
                                menuVisible = false
                                holdMenuVisible = true
                            },
                        )
                    }
                    // This menu sets the default hold-to-boost speed rather than the current
                    // playback speed, which the bottom-bar menu sets.
                    DropdownMenu(
                        expanded = holdMenuVisible,
                        onDismissRequest = {
                            holdMenuVisible = false
                            interactionVersion += 1
                        },
                    ) {
                        // A check marks the entry equal to holdSpeed. The comparison is exact
                        // Float equality, so no entry is checked unless holdSpeed is one of the
                        // VIDEO_SPEEDS values.
                        for (speed in VIDEO_SPEEDS) {
                            DropdownMenuItem(
                                text = {
                                    Text(
                                        localized(
                                            language,
                                            "默认加速 ${speedLabel(speed)}",
                                            "Default boost ${speedLabel(speed)}",
                                        ),
                                    )
                                },
                                onClick = {
                                    holdMenuVisible = false
                                    interactionVersion += 1
                                    onHoldSpeed(speed)
                                },
                                leadingIcon = if (speed == holdSpeed) {
                                    { Icon(Icons.Rounded.Check, contentDescription = null) }
                                } else {
                                    // Unchecked entries pass null here, whereas the playback-speed
                                    // menu always passes a lambda and decides inside it whether to
                                    // draw the check.
                                    null
                                },
                            )
                        }
                    }
                }
            }
        }
        // When an error is present, the centre control, buffering overlay and whole bottom bar are
        // replaced by this card. The top bar, with Close and More, can still show, and the error
        // also pins it.
        if (error != null) {
            // The padding before the background leaves a margin around the card, and the padding
            // after it insets the content. The width cap and vertical scroll keep long messages
            // readable on small screens.
            Column(
                modifier = Modifier
                    .align(Alignment.Center)
                    .padding(horizontal = 24.dp, vertical = 64.dp)
                    .widthIn(max = 480.dp)
                    .background(MaterialTheme.colorScheme.surface, MaterialTheme.shapes.medium)
                    .verticalScroll(rememberScrollState())
                    .padding(20.dp),
                verticalArrangement = Arrangement.spacedBy(12.dp),
            ) {
                Text(
                    error.localizedMessage(language),
                    color = MaterialTheme.colorScheme.onSurface,
                    style = MaterialTheme.typography.bodyMedium,
                )
                FlowRow(
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                ) {
                    TextButton(onRetry) { Text(localized(language, "重试", "Retry")) }
                    // The re-download button is offered only when the video is not already
                    // downloaded.
                    if (!downloaded) {
                        TextButton(download) { Text(localized(language, "重新发起下载", "Download again")) }
                    }
                    openExternally?.let {
                        TextButton(it) { Text(localized(language, "交给外部播放器", "Open in external player")) }
                    }
                }
                // The diagnostics button sits on its own row below the wrapping action buttons.
                TextButton(onDiagnostics) {
                    Text(localized(language, "复制诊断", "Copy diagnostics"))
                }
            }
        } else {
            // This overlay replaces the centre play button. While it shows, the bottom bar below
            // can still appear, so the user can scrub during loading.
            if (state.buffering || state.seeking) {
                // Seeking wins over buffering. Example: seeking gives "Finding frame…", buffering
                // after a frame gives "Buffering…", and buffering before any frame gives "Loading
                // video…".
                val bufferingText = if (state.seeking) {
                    localized(language, "正在定位画面…", "Finding frame…")
                } else {
                    localized(
                        language,
                        if (state.hasFrame) "正在缓冲…" else "正在加载视频…",
                        if (state.hasFrame) "Buffering…" else "Loading video…",
                    )
                }
                // The status text is set as the content description, so accessibility services
                // announce the same message that is shown on screen.
                Column(
                    modifier = Modifier
                        .align(Alignment.Center)
                        .semantics { contentDescription = bufferingText }
                        .background(Color.Black.copy(alpha = 0.65f), MaterialTheme.shapes.medium)
                        .padding(16.dp),
                    horizontalAlignment = Alignment.CenterHorizontally,
                    verticalArrangement = Arrangement.spacedBy(10.dp),
                ) {
                    CircularProgressIndicator(
                        modifier = Modifier.size(28.dp),
                        strokeWidth = 2.dp,
                        color = Color.White,
                    )
                    // The rate line appears only when networkSpeed was supplied.
                    transferLabel?.let {
                        Text(
                            it,
                            modifier = Modifier.testTag("video-buffer-speed"),
                            color = Color.White.copy(alpha = 0.75f),
                            style = MaterialTheme.typography.bodySmall,
                        )
                    }
                }
            } else if (controlsShown) {
                // This button is reached only when there is no error, buffering or seek. The icon
                // follows the same order as playLabel: ended, then wantsPlay, then paused.
                MediaButton(
                    if (state.ended) Icons.Rounded.Replay else if (state.wantsPlay) Icons.Rounded.Pause else Icons.Rounded.PlayArrow,
                    playLabel,
                    Modifier
                        .align(Alignment.Center)
                        .size(64.dp)
                        .background(Color.Black.copy(alpha = 0.58f), CircleShape),
                    canPlay,
                    onClick = {
                        onTogglePlay()
                        interactionVersion += 1
                    },
                )
            }
            // The bottom bar depends only on controlsShown, not on buffering, so it stays usable
            // while the centre shows the loading indicator.
            if (controlsShown) {
                Column(
                    modifier = Modifier
                        .align(Alignment.BottomCenter)
                        .fillMaxWidth()
                        .background(Color.Black.copy(alpha = 0.68f))
                        .windowInsetsPadding(WindowInsets.safeDrawing.only(WindowInsetsSides.Bottom + WindowInsetsSides.Horizontal))
                        .padding(horizontal = 16.dp, vertical = 4.dp),
                ) {
                    // When the duration is 0 or less, the timeline and the drag time are skipped
                    // and only the button row remains, with a placeholder time.
                    if (state.duration > 0L) {
                        // During a drag, a large time label shows where the seek would land.
                        scrubValue?.let {
                            Text(
                                videoTime(it.toLong()),
                                modifier = Modifier.align(Alignment.CenterHorizontally),
                                color = Color.White,
                                style = MaterialTheme.typography.labelLarge,
                            )
                        }
                        // The annotation track is drawn only in annotation mode when notes exist.
                        // The Boolean passed is true only when canPlay holds and there is no drag,
                        // seek or buffering.
                        if (annotating && annotations.notes.isNotEmpty()) {
                            VideoAnnotationTrack(
                                annotations,
                                state.duration,
                                state.position,
                                canPlay && scrubValue == null && !state.seeking && !state.buffering,
                            )
                        }
                        // The timeline receives scrubValue so the bar and thumb follow the finger
                        // instead of the playback position.
                        VideoTimeline(
                            state,
                            scrubValue,
                            annotationStartMs,
                            canPlay,
                            {
                                // Each drag step only records the value and reports scrubbing; no
                                // seek is issued until the drag ends.
                                scrubValue = it
                                currentScrubbing(true)
                                interactionVersion += 1
                            },
                            {
                                // On release, a single seek goes to the last dragged value,
                                // truncated, e.g. 61234.7f becomes onSeek(61234). Clearing
                                // scrubValue unpins the controls, and if no value was recorded, no
                                // seek is sent.
                                scrubValue?.let { onSeek(it.toLong()) }
                                scrubValue = null
                                currentScrubbing(false)
                                interactionVersion += 1
                            },
                        )
                    }
                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        MediaButton(
                            if (state.ended) Icons.Rounded.Replay else if (state.wantsPlay) Icons.Rounded.Pause else Icons.Rounded.PlayArrow,
                            playLabel,
                            enabled = canPlay,
                            onClick = {
                                onTogglePlay()
                                interactionVersion += 1
                            },
                        )
                        // The time text follows the drag when there is one, e.g. a drag at 65000
                        // ms shows videoTime(65000) / videoTime(duration). An unknown duration
                        // shows the placeholder.
                        Text(
                            if (state.duration > 0) {
                                videoTime(scrubValue?.toLong() ?: state.position) + " / " + videoTime(state.duration)
                            } else {
                                "—:—"
                            },
                            modifier = Modifier.weight(1f).padding(horizontal = 8.dp),
                            color = Color.White,
                            style = MaterialTheme.typography.labelMedium,
                        )
                        // This Box anchors the speed menu to the speed button.
                        Box {
                            // Setting speedMenuVisible pins the controls while the menu is open.
                            TextButton(
                                onClick = {
                                    speedMenuVisible = true
                                    interactionVersion += 1
                                },
                                modifier = Modifier
                                    .sizeIn(minWidth = 48.dp, minHeight = 48.dp)
                                    .semantics { contentDescription = localized(language, "播放倍速", "Playback speed") },
                                enabled = canPlay,
                            ) {
                                Text(
                                    speedLabel(state.speed),
                                    color = Color.White,
                                )
                            }
                            // heightIn caps the menu at 360 dp however many speeds VIDEO_SPEEDS
                            // holds.
                            DropdownMenu(
                                expanded = speedMenuVisible,
                                onDismissRequest = {
                                    speedMenuVisible = false
                                    interactionVersion += 1
                                },
                                modifier = Modifier.heightIn(max = 360.dp),
                            ) {
                                // The check compares state.speed with each entry by exact Float
                                // equality. The icon lambda is always passed and draws the check
                                // only inside it.
                                for (speed in VIDEO_SPEEDS) {
                                    DropdownMenuItem(
                                        text = { Text(speedLabel(speed)) },
                                        onClick = {
                                            speedMenuVisible = false
                                            interactionVersion += 1
                                            onSpeed(speed)
                                        },
                                        leadingIcon = {
                                            if (state.speed == speed) {
                                                Icon(Icons.Rounded.Check, contentDescription = null)
                                            }
                                        },
                                    )
                                }
                            }
                        }
                        // The icon and label follow the fullscreen parameter, so they flip only
                        // when the caller passes a new value.
                        MediaButton(
                            if (fullscreen) Icons.Rounded.FullscreenExit else Icons.Rounded.Fullscreen,
                            localized(language, if (fullscreen) "退出全屏" else "横屏全屏", if (fullscreen) "Exit fullscreen" else "Fullscreen"),
                            onClick = {
                                onFullscreen()
                                interactionVersion += 1
                            },
                        )
                    }
                    // Reviewing or exporting notes is offered only outside annotation mode and
                    // only when onReviewNotes is set.
                    if (!annotating && onReviewNotes != null) {
                        TextButton(
                            onReviewNotes,
                            modifier = Modifier
                                .align(Alignment.End)
                                .heightIn(min = 48.dp)
                                .testTag("video-review-notes"),
                        ) {
                            Text(localized(language, "查看 / 导出批注", "View / export notes"), color = Color.White)
                        }
                    }
                    // Cache progress sits outside the duration check, so it shows even before the
                    // duration is known. Its lambda opens the cache-details dialog.
                    VideoCacheProgress(precache, transferLabel, { showCacheDetails = true })
                    // A speed error from the player state takes priority over the precache error.
                    // Retry always calls onCacheRetry, and diagnostics receive whichever error is
                    // shown.
                    val speedError = state.speedError ?: precache.error
                    if (speedError != null) {
                        Text(
                            speedError.localizedMessage(language),
                            color = Color.White,
                            style = MaterialTheme.typography.bodySmall,
                        )
                        FlowRow {
                            TextButton(onCacheRetry) {
                                Text(localized(language, "重试", "Retry"), color = Color.White)
                            }
                            TextButton({ onStatusDiagnostics(speedError) }) {
                                Text(localized(language, "复制诊断", "Copy diagnostics"), color = Color.White)
                            }
                        }
                    }
                }
            }
        }
    }
    // The dialog is declared outside the player Box. Both dismissal paths clear the shared flag,
    // which unpins the controls and restarts the auto-hide countdown.
    if (showCacheDetails) {
        AlertDialog(
            onDismissRequest = { showCacheDetails = false },
            confirmButton = { CloseCacheDetailsButton(cacheDetails, language) },
            title = { CacheDetailsTitle(language) },
            text = {
                Column {
                    PrecacheDetails(language, precache)
                    // The dialog shows the precache error if there is one, or a "No cache errors"
                    // line otherwise.
                    Text(precache.error?.localizedMessage(language) ?: localized(language, "暂无缓存错误", "No cache errors"))
                }
            },
        )
    }
}

@Composable
private fun CacheDetailsTitle(language: AppLanguage) {
    Text(localized(language, "缓存详情", "Cache details"))
}

/**
 * Both byte counts are formatted with cacheBytes. Example: bytes 1_500_000 and size 2_000_000_000
 * show "1.5 MB / 2.00 GB".
 */
@Composable
private fun PrecacheDetails(language: AppLanguage, precache: VideoPrecacheState) {
    Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
        Text(localized(language, "已缓存 / 总大小", "Cached / Total size"))
        Text("${cacheBytes(precache.bytes)} / ${cacheBytes(precache.size)}")
        Text(localized(language, "预览缓存 ${precache.percent}%", "Preview cache ${precache.percent}%"))
        // The extra line appears only when precache.cleared is set.
        if (precache.cleared) {
            Text(
                localized(
                    language,
                    "本次观看已停止预缓存；重新打开视频可恢复",
                    "Precaching stopped for this viewing; reopen to resume",
                ),
            )
        }
    }
}

/**
 * This writes to the same MutableState the parent reads as showCacheDetails, so pressing it closes
 * the dialog and unpins the controls.
 */
@Composable
private fun CloseCacheDetailsButton(cacheDetails: MutableState<Boolean>, language: AppLanguage) {
    TextButton(onClick = { cacheDetails.value = false }) {
        Text(localized(language, "关闭", "Close"))
    }
}

/**
 * A null rate means measuring is still in progress, and zero or negative rates show "0 KB/s".
 * Units are decimal with one decimal place and Locale.ROOT, so the separator is always a dot.
 * Examples: 850_000 gives "850.0 KB/s", 2_345_678 gives "2.3 MB/s", and 999_999 rounds to "1000.0
 * KB/s".
 */
fun videoNetworkSpeedLabel(speed: VideoNetworkSpeed, language: AppLanguage, compact: Boolean = false): String {
    val value = when (val bytesPerSecond = speed.bytesPerSecond) {
        null -> localized(language, "测速中…", "Measuring…")
        else -> when {
            bytesPerSecond <= 0L -> "0 KB/s"
            bytesPerSecond < 1_000_000L -> "${String.format(java.util.Locale.ROOT, "%.1f", bytesPerSecond / 1_000.0)} KB/s"
            else -> "${String.format(java.util.Locale.ROOT, "%.1f", bytesPerSecond / 1_000_000.0)} MB/s"
        }
    }
    // Only the non-compact form adds the "Buffer speed" prefix around the value.
    return if (compact) value else localized(language, "缓冲速度 $value", "Buffer speed $value")
}

/**
 * The thresholds are decimal and checked from largest to smallest. Examples: 999 gives "999 B",
 * 1_500 gives "1.5 KB", and 3_210_000_000 gives "3.21 GB". Negative values fall through to the raw
 * byte form.
 */
private fun cacheBytes(value: Long): String = when {
    value >= 1_000_000_000L -> "${String.format(java.util.Locale.ROOT, "%.2f", value / 1_000_000_000.0)} GB"
    value >= 1_000_000L -> "${String.format(java.util.Locale.ROOT, "%.1f", value / 1_000_000.0)} MB"
    value >= 1_000L -> "${String.format(java.util.Locale.ROOT, "%.1f", value / 1_000.0)} KB"
    else -> "$value B"
}

/**
 * The label becomes the icon's content description. A disabled button keeps its white icon but at
 * 38% alpha.
 */
@Composable
private fun MediaButton(
    icon: ImageVector,
    label: String,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    onClick: () -> Unit,
) {
    // sizeIn is applied after the caller's modifier, so it adds a 48 dp minimum touch target. The
    // centre button's size(64.dp) comes first and already exceeds that minimum.
    IconButton(
        onClick = onClick,
        modifier = modifier.sizeIn(minWidth = 48.dp, minHeight = 48.dp),
        enabled = enabled,
    ) {
        val tint = if (enabled) Color.White else Color.White.copy(alpha = 0.38f)
        Icon(imageVector = icon, contentDescription = label, tint = tint, modifier = Modifier.size(28.dp))
    }
}

/**
 * A Canvas paints the background, buffered and played tracks plus an optional annotation-start
 * marker. The Slider laid over it provides only the thumb and drag input, and both share one 36 dp
 * Box.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun VideoTimeline(
    state: VideoPlayerState,
    seeking: Float?,
    annotationStartMs: Long?,
    enabled: Boolean,
    onChange: (Float) -> Unit,
    onFinished: () -> Unit
) {
    val language = LocalAppLanguage.current
    // The duration is floored at 1 so the fractions below never divide by zero and the Slider
    // range is never empty.
    val duration = state.duration.coerceAtLeast(1L)
    // While dragging, both the painted progress and the thumb use the dragged value instead of the
    // playback position.
    val value = seeking ?: state.position.toFloat()
    Box(
        modifier = Modifier.fillMaxWidth().height(36.dp),
        contentAlignment = Alignment.Center
    ) {
        Canvas(modifier = Modifier.fillMaxWidth().padding(horizontal = 6.dp).height(16.dp)) {
            val y = size.height / 2
            // Each track runs from the left edge to a width fraction clamped to 0..1. Example:
            // buffered 30_000 of 120_000 ms gives 0.25, a quarter of the width.
            fun DrawScope.track(fraction: Float, color: Color) = drawLine(
                color = color,
                start = Offset(0f, y),
                end = Offset(size.width * fraction.coerceIn(0f, 1f), y),
                strokeWidth = 4.dp.toPx(),
                cap = StrokeCap.Round
            )
            // Drawing order matters: the faint full track first, then buffered over it, then
            // played on top.
            track(1f, Color.White.copy(alpha = 0.24f))
            track(state.buffered.toFloat() / duration.toFloat(), Color.White.copy(alpha = 0.50f))
            track(value / duration.toFloat(), Color.White)
            // A vertical tick marks the annotation start. A thicker translucent band joins the
            // tick to the current value, but only when that value lies after the start.
            annotationStartMs?.let { annotation ->
                val startX = size.width * (annotation.toFloat() / duration.toFloat()).coerceIn(0f, 1f)
                val endX = size.width * (value / duration.toFloat()).coerceIn(0f, 1f)
                if (endX > startX) {
                    drawLine(
                        color = Color(0xFFA9C7FF).copy(alpha = 0.60f),
                        start = Offset(startX, y),
                        end = Offset(endX, y),
                        strokeWidth = 10.dp.toPx()
                    )
                }
                drawLine(
                    color = Color(0xFFA9C7FF),
                    start = Offset(startX, 0f),
                    end = Offset(startX, size.height),
                    strokeWidth = 2.dp.toPx()
                )
            }
        }
        // The value is clamped with the raw duration while the range uses the floored one, so a
        // position past the end pins the thumb at the right edge.
        Slider(
            value = value.coerceIn(0f, state.duration.toFloat()),
            onValueChange = onChange,
            modifier = Modifier.fillMaxWidth().testTag("video-timeline").semantics {
                contentDescription = localized(language, "播放进度", "Playback position")
            },
            enabled = enabled,
            onValueChangeFinished = onFinished,
            thumb = {
                Box(Modifier.size(14.dp).background(Color.White, CircleShape))
            },
            // The track is drawn by the Canvas above.
            track = {},
            valueRange = 0f..duration.toFloat()
        )
    }
}

/*
 * Shows a full-window dialog that prepares a video on demand, plays it through an ExoPlayer
 * wrapped in a controller, and embeds the player in an annotation workspace. Preparation runs only
 * while the host lifecycle is at least STARTED, and the resulting VideoPlayback keys the
 * controller, so clearing it on retry tears down and rebuilds the player. A saved random key ties
 * the dialog to a view model that holds the retained still frame, the precache session and two
 * flags set on ON_STOP. On the next composition those flags tell an activity recreation apart from
 * a real return to the app, which decides whether playback resumes and whether the chosen speed is
 * kept. Helpers below capture a downscaled frame, poll network speed, find the hosting activity
 * and hand finished files to an external viewer.
 */
package com.elderex.client.ui.chat

import android.app.Activity
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.ContextWrapper
import android.content.Intent
import android.content.pm.ActivityInfo
import android.view.LayoutInflater
import android.view.TextureView
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.viewinterop.AndroidView
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import androidx.compose.ui.window.DialogWindowProvider
import androidx.core.content.FileProvider
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.compose.LocalLifecycleOwner
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.media3.common.AudioAttributes
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.ui.PlayerView
import com.elderex.client.R
import com.elderex.client.data.error.AppError
import com.elderex.client.data.error.AppErrorCode
import com.elderex.client.data.error.videoPlaybackError
import com.elderex.client.data.video.VideoNetworkSpeed
import com.elderex.client.data.video.VideoPlayback
import java.io.File
import java.util.UUID
import java.util.concurrent.CancellationException
import kotlinx.coroutines.delay

/**
 * The fallback in prepare runs again after each retry or recreation, because the prepared source
 * is held only in plain remember state and not saved.
 */
@Composable
internal fun VideoPlayerDialog(
    name: String,
    prepare: suspend () -> VideoPlayback,
    download: () -> Unit,
    onDismiss: () -> Unit,
    downloaded: Boolean = false,
    openExternally: (() -> Unit)? = null,
    feedbackContext: VideoFeedbackContext? = null,
) {
    val context = LocalContext.current
    val activity = context.videoActivity()
    val lifecycleOwner = LocalLifecycleOwner.current
    // Seeded from the current lifecycle state, then kept up to date by the ON_STOP and ON_START
    // observer below; preparation, precaching and speed polling all wait on it.
    var foreground by remember { mutableStateOf(lifecycleOwner.lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED)) }
    // Incremented each time the dialog stops without a configuration change; the workspace gets it
    // as a lambda, so it always reads the current count.
    var playbackEpoch by remember { mutableLongStateOf(0L) }
    var annotationScrubbing by remember { mutableStateOf(false) }
    var requestedPlaying by rememberSaveable { mutableStateOf(true) }
    var normalPlaybackRate by rememberSaveable { mutableFloatStateOf(1f) }
    val preferences = remember { context.getSharedPreferences("video_player_preferences", Context.MODE_PRIVATE) }
    // Falls back to 2 when reading the stored value throws or when the stored value is not one of
    // VIDEO_HOLD_SPEEDS; for example, a stored 3.5 that is missing from that list yields 2.
    var holdRate by remember {
        mutableFloatStateOf(
            runCatching { preferences.getFloat("hold_speed", 2f) }
                .getOrDefault(2f)
                .takeIf { it in VIDEO_HOLD_SPEEDS } ?: 2f,
        )
    }
    // False only on the very first composition of this dialog, because it is saved across
    // recreation; the effect below uses it to detect a return.
    var wasOpened by rememberSaveable { mutableStateOf(false) }
    var knownDuration by rememberSaveable { mutableLongStateOf(0L) }
    // Saved, so a recreated dialog finds the same VideoFrameMemory again, while every newly opened
    // dialog gets a fresh key and starts with no retained frame.
    val memoryKey = rememberSaveable { UUID.randomUUID().toString() }
    val frameMemory: VideoFrameMemory = viewModel(key = "video-frame:$memoryKey")
    var attachedPlayer by remember { mutableStateOf<PlayerView?>(null) }
    var fullscreen by rememberSaveable { mutableStateOf(false) }
    // Read once and saved, so a recreation while in fullscreen does not record landscape as the
    // orientation to restore.
    val originalOrientation = rememberSaveable { activity?.requestedOrientation ?: ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED }
    var source by remember { mutableStateOf<VideoPlayback?>(null) }
    var error by remember { mutableStateOf<AppError?>(null) }
    var attempt by remember { mutableIntStateOf(0) }
    // Lets a retry call the newest prepare lambda without adding it as an effect key.
    val latestPrepare = rememberUpdatedState(prepare)
    LaunchedEffect(Unit) {
        // On the first open both checks are skipped. After a return, playback stays paused unless
        // ON_STOP flagged a recreation while playing, and the speed resets to 1 unless a
        // configuration change was flagged. Both flags are then cleared so the next stop sets them
        // afresh.
        if (wasOpened && !frameMemory.configurationRestart) requestedPlaying = false
        if (wasOpened && !frameMemory.configurationChange) normalPlaybackRate = 1f
        frameMemory.configurationChange = false
        wasOpened = true
        frameMemory.configurationRestart = false
    }
    // Keyed on foreground and attempt; an existing source stops a return to the foreground from
    // preparing again, so only a retry, which clears source, prepares a new one.
    LaunchedEffect(foreground, attempt) {
        if (!foreground || source != null) return@LaunchedEffect
        try {
            source = latestPrepare.value()
        } catch (cause: CancellationException) {
            // Rethrown so that leaving the composition or a key change cancels quietly instead of
            // being shown as a playback error.
            throw cause
        } catch (cause: Exception) {
            error = cause.videoPlaybackError()
            requestedPlaying = false
        }
    }
    // Rebuilt whenever source changes, and null while no source exists. The controller starts at
    // the source's saved position and writes positions back into it, so a rebuilt player resumes
    // where the last one stopped.
    val controller = remember(source) {
        source?.let { prepared ->
            ExoPlayer.Builder(context)
                .setLoadControl(VideoBufferPolicy.loadControl())
                .build()
                .also { player ->
                    player.setAudioAttributes(AudioAttributes.DEFAULT, /* handleAudioFocus = */ true)
                    // ExoPlayer pauses when audio output becomes noisy, such as when headphones
                    // are unplugged.
                    player.setHandleAudioBecomingNoisy(true)
                    player.setMediaSource(prepared.mediaSource(context))
            }.let { player ->
                VideoPlayerController(
                    player = player,
                    initialPosition = prepared.positionMs,
                    lease = prepared::lease,
                    savePosition = { prepared.positionMs = it },
                    playIntent = { requestedPlaying = it },
                    failure = { error = it.videoPlaybackError() },
                    initialDuration = knownDuration,
                    initialSpeed = normalPlaybackRate,
                    speedSelection = { normalPlaybackRate = it },
                )
            }
        }
    }
    // Null until the first one-second sample; it restarts whenever the source or foreground
    // changes.
    val networkSpeed = rememberVideoNetworkSpeed(source, foreground)
    val precache by frameMemory.precache.state.collectAsState()
    var precacheAttempt by remember { mutableIntStateOf(0) }
    // precacheAttempt lets the cache retry restart this effect. The gate passed to precache is
    // false while there is no controller or while VideoBufferPolicy refuses the current state.
    LaunchedEffect(source, foreground, precacheAttempt) {
        if (!foreground) return@LaunchedEffect
        source?.precache(frameMemory.precache) { controller?.state?.let(VideoBufferPolicy::mayPrecache) == true }
    }
    // Keyed on the controller, so a new disposable is set up each time a new source builds a new
    // controller.
    DisposableEffect(controller) { VideoControllerDisposable(controller) }
    // The retained frame and the precache session survive a configuration change and are dropped
    // only when the dialog really goes away.
    DisposableEffect(frameMemory) { VideoFrameMemoryDisposable(activity, frameMemory) }
    // Starts the new controller only if the dialog is in the foreground and the user wants
    // playback. It then refreshes its state every 250 ms and keeps the last positive duration, so
    // the next player and the placeholder can show a length at once. The loop ends only when this
    // effect is cancelled.
    LaunchedEffect(controller) {
        if (foreground && requestedPlaying) controller?.play()
        while (controller != null) {
            controller.refresh()
            if (controller.state.duration > 0L) knownDuration = controller.state.duration
            delay(250)
        }
    }
    // Re-registered whenever the controller changes, so the observer always acts on the current
    // player.
    DisposableEffect(lifecycleOwner.lifecycle, controller) {
        val observer = LifecycleEventObserver { _, event ->
            when (event) {
                Lifecycle.Event.ON_STOP -> {
                    // Must be stored before the activity is destroyed, because the next
                    // composition reads it to decide whether to keep the chosen speed.
                    frameMemory.configurationChange = activity?.isChangingConfigurations == true
                    controller?.endBoost()
                    // Set only across Activity recreation (e.g. a fullscreen
                    // rotation) so playback carries on afterwards; a genuine
                    // backgrounding leaves the flag off.
                    frameMemory.configurationRestart =
                        activity?.isChangingConfigurations == true && requestedPlaying
                    val videoState = controller?.state
                    // The still is captured before any pause, so the recreated or returning dialog
                    // can show it until the live player has a frame of its own.
                    if (videoState != null && videoState.hasFrame) attachedPlayer.captureFrame(frameMemory)
                    // During a recreation, playback intent is left as it is and the player is not
                    // paused, so the fullscreen rotation carries on playing.
                    if (activity?.isChangingConfigurations != true) {
                        playbackEpoch += 1
                        requestedPlaying = false
                        controller?.pause()
                    }
                    source?.resetNetworkSpeed()
                    // Setting foreground to false cancels the speed polling and precaching
                    // effects; ON_START sets it back to true and restarts them.
                    foreground = false
                }
                Lifecycle.Event.ON_START -> foreground = true
                else -> Unit
            }
        }
        lifecycleOwner.lifecycle.addObserver(observer)
        onDispose { lifecycleOwner.lifecycle.removeObserver(observer) }
    }
    LaunchedEffect(fullscreen) {
        // SENSOR_LANDSCAPE lets the device turn between both landscape sides. Leaving fullscreen
        // puts back the orientation saved when the dialog first opened.
        if (fullscreen) activity?.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
        else activity?.requestedOrientation = originalOrientation
    }
    // The original orientation is restored even if the dialog leaves while in fullscreen, but not
    // across a configuration change, so the fullscreen rotation survives recreation.
    DisposableEffect(activity) { OrientationRestoreDisposable(activity, originalOrientation) }

    val annotationMode = rememberSaveable { mutableStateOf(false) }
    // Back or outside dismissal steps out one level at a time: first annotation mode, then
    // fullscreen, and only then the dialog itself.
    Dialog(
        onDismissRequest = {
            when {
                annotationMode.value -> annotationMode.value = false
                fullscreen -> fullscreen = false
                else -> onDismiss()
            }
        },
        properties = DialogProperties(usePlatformDefaultWidth = false, decorFitsSystemWindows = false),
    ) {
        val view = LocalView.current
        // The dialog window is stretched to the full screen, because the platform default width is
        // turned off.
        val window = (view.parent as? DialogWindowProvider)?.window
        LaunchedEffect(window) {
            window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        }
        val feedbackGeneration = source?.feedbackGeneration
        // While scrubbing or in the background, the workspace gets no position. Seeking drops the
        // retained still so an old frame cannot cover the new position. Marking needs a frame that
        // is not buffering or seeking, and resuming needs playback that has not ended and a
        // position short of the duration; a missing controller fails both checks.
        VideoFeedbackWorkspace(
            name = name,
            context = feedbackContext,
            generation = feedbackGeneration,
            duration = (controller?.state?.duration ?: knownDuration),
            position = { if (!annotationScrubbing && foreground) controller?.annotationPosition() else null },
            seek = { frameMemory.frame = null; controller?.seek(it) },
            onAttached = onDismiss,
            mode = annotationMode,
            playerPosition = controller?.state?.position ?: 0L,
            canMark = !annotationScrubbing && error == null && controller?.state?.let { it.hasFrame && !it.buffering && !it.seeking } == true,
            pause = {
                controller?.apply {
                    // The frame is captured before pausing, so the still remains on screen while
                    // annotating.
                    if (state.hasFrame) attachedPlayer.captureFrame(frameMemory)
                    pause()
                }
            },
            resume = {
                if (foreground && error == null && controller?.state?.ended != true && controller?.state?.let { it.position < it.duration } == true) controller?.play()
            },
            playbackEpoch = { playbackEpoch },
        ) { annotate, editing, selectionStart, playbackLocked, review, annotations ->
            VideoPlayerContent(
                name = name,
                state = controller?.state ?: VideoPlayerState(wantsPlay = requestedPlaying, buffering = error == null),
                error = error,
                fullscreen = fullscreen,
                canPlay = controller != null && !playbackLocked,
                downloaded = downloaded,
                download = download,
                openExternally = openExternally,
                onClose = onDismiss,
                onFullscreen = { fullscreen = !fullscreen },
                onTogglePlay = {
                    controller?.apply {
                        // state.wantsPlay reflects what the user asked for rather than whether
                        // frames are currently moving, so a tap while buffering still pauses.
                        if (state.wantsPlay) {
                            if (state.hasFrame) attachedPlayer.captureFrame(frameMemory)
                            pause()
                        } else play()
                    }
                },
                onSeek = { frameMemory.frame = null; controller?.seek(it) },
                onRetry = { error = null; requestedPlaying = true; source = null; attempt += 1 },
                onDiagnostics = {
                    error?.let { failure ->
                        context.getSystemService(ClipboardManager::class.java)?.setPrimaryClip(
                            ClipData.newPlainText("Hermes diagnostics", failure.sanitizedDiagnostic()),
                        )
                    }
                },
                onSpeed = { controller?.selectSpeed(it) },
                onBoost = { enabled -> if (enabled) controller?.beginBoost(holdRate) else controller?.endBoost() },
                holdSpeed = holdRate,
                onHoldSpeed = {
                    holdRate = it
                    preferences.edit().putFloat("hold_speed", it).apply()
                },
                networkSpeed = if (foreground && error == null && !downloaded) if (source == null) VideoNetworkSpeed() else networkSpeed else null,
                precache = precache,
                onCacheRetry = { precacheAttempt += 1 },
                onStatusDiagnostics = { failure ->
                    context.getSystemService(ClipboardManager::class.java)?.setPrimaryClip(
                        ClipData.newPlainText("Hermes diagnostics", failure.sanitizedDiagnostic()),
                    )
                },
                onAnnotate = annotate,
                onReviewNotes = review,
                annotating = editing,
                annotationStartMs = selectionStart,
                annotations = annotations,
                onScrubbing = { annotationScrubbing = it },
            ) {
                // No PlayerView exists until there is a controller. onRelease detaches the player
                // and clears attachedPlayer, so frame capture never reads a view that is gone.
                controller?.let { playerController ->
                    AndroidView(
                        factory = { context ->
                            LayoutInflater.from(context)
                                .inflate(R.layout.video_preview_player, FrameLayout(context), false) as PlayerView
                        },
                        modifier = Modifier.fillMaxSize(),
                        update = {
                            attachedPlayer = it
                            it.player = playerController.player
                            it.keepScreenOn = playerController.state.wantsPlay
                        },
                        onRelease = {
                            it.player = null
                            attachedPlayer = null
                        },
                    )
                }
                // With no controller, the let block yields null, which differs from false, so the
                // still is shown. For example, paused with a frame gives true and shows it;
                // playing with a frame gives false and hides it.
                val retainedFrame = frameMemory.frame.takeIf {
                    // Shown until the live player is playing with a ready
                    // frame of its own.
                    controller?.state?.let { state -> !state.wantsPlay || !state.hasFrame } != false
                }
                retainedFrame?.let { frame ->
                    Image(
                        bitmap = frame.asImageBitmap(),
                        contentDescription = null,
                        modifier = Modifier.fillMaxSize(),
                        contentScale = ContentScale.Fit,
                    )
                }
            }
        }
    }
}

/**
 * Only TextureView surfaces can be read back; a null view, a view of another type or an unready
 * surface leaves the retained frame unchanged.
 */
private fun PlayerView?.captureFrame(memory: VideoFrameMemory) {
    val surface = this?.videoSurfaceView as? TextureView ?: return
    // Bound the retained still to 1280 px on its longer side to limit its
    // memory cost.
    if (!surface.isAvailable || surface.width <= 0 || surface.height <= 0) return
    // For example, a 1920 by 1080 surface gets a scale of 1280 / 1920, about 0.667, giving a 1280
    // by 720 bitmap; a 640 by 360 surface keeps a scale of 1.
    val scale = minOf(1f, 1280f / maxOf(surface.width, surface.height).toFloat())
    try {
        // coerceAtLeast(1) keeps a very thin surface from asking for a zero-sized bitmap; a null
        // result also keeps the previous frame.
        surface.getBitmap((surface.width * scale).toInt().coerceAtLeast(1), (surface.height * scale).toInt().coerceAtLeast(1))?.let { memory.frame = it }
    } catch (_: OutOfMemoryError) {
        // Keep the last retained frame under memory pressure.
    }
}

@Composable
internal fun rememberVideoNetworkSpeed(source: VideoPlayback?, foreground: Boolean): VideoNetworkSpeed? {
    // Reset to null whenever the source or foreground changes, so an old reading is never shown
    // for a new playback.
    var speed by remember(source, foreground) { mutableStateOf<VideoNetworkSpeed?>(null) }
    LaunchedEffect(source, foreground) {
        val playback = source ?: return@LaunchedEffect
        if (!foreground) return@LaunchedEffect
        while (true) {
            // Polls once a second until the effect is cancelled by a key change or by leaving the
            // composition.
            speed = playback.networkSpeed()
            delay(1_000)
        }
    }
    // Keyed on the same values as the polling, so its cleanup runs at each stop, source change or
    // exit.
    DisposableEffect(source, foreground) { NetworkSpeedResetDisposable(source) }
    return speed
}

/**
 * Walks the ContextWrapper chain through each baseContext and returns null if the chain ends
 * without reaching an Activity.
 */
private fun android.content.Context.videoActivity(): Activity? {
    var current = this
    while (current is ContextWrapper) {
        if (current is Activity) return current
        current = current.baseContext
    }
    return null
}

/** Opens a completed local video file in an external viewer. */
fun openCompletedVideo(
    context: android.content.Context,
    file: File,
    mimeType: String?,
    onFailure: (AppError) -> Unit,
) {
    try {
        // The authority is the package name plus ".fileprovider". getUriForFile throws when the
        // file lies outside the provider's configured paths, and startActivity throws when no app
        // can open the intent; the catch below handles both.
        val uri = FileProvider.getUriForFile(context, "${context.packageName}.fileprovider", file)
        context.startActivity(
            Intent(Intent.ACTION_VIEW).apply {
                // Falls back to the generic video type when the caller does not know the MIME
                // type.
                setDataAndType(uri, mimeType ?: "video/*")
                // Without this flag, the viewer could not read the content URI.
                addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            },
        )
    } catch (cause: Exception) {
        // Only the exception's simple class name is kept as detail, and the error is marked as not
        // retryable.
        onFailure(
            AppError(
                code = AppErrorCode.ATTACHMENT_NO_VIEWER,
                retryable = false,
                detail = cause.javaClass.simpleName,
                operation = "video_external_open",
            ),
        )
    }
}

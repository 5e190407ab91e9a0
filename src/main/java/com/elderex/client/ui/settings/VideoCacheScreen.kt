/*
 * Shows the video cache settings screen: space used against the chosen limit, a picker for that
 * limit, and a clear action behind a confirmation dialog. VideoCacheScreen collects the view
 * model's stats, busy flag and error as lifecycle-aware state and asks the view model to refresh
 * each time the screen starts. It passes these values and the view model's callbacks to the
 * stateless VideoCacheContent. The content sends select and clear requests only while stats are
 * loaded and nothing is busy. cacheSize turns byte counts into decimal GB, MB or KB text.
 */
package com.elderex.client.ui.settings

import android.content.ClipData
import android.content.ClipboardManager
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.rounded.ArrowBack
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.hilt.lifecycle.viewmodel.compose.hiltViewModel
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.compose.LocalLifecycleOwner
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.elderex.client.data.error.AppError
import com.elderex.client.data.error.videoCacheLowStorage
import com.elderex.client.data.video.VideoCacheCapacity
import com.elderex.client.data.video.VideoCacheStats
import com.elderex.client.ui.components.HermesTopBar
import com.elderex.client.ui.components.ErrorState
import com.elderex.client.ui.components.SegmentedCapsule
import com.elderex.client.ui.localization.localizedMessage
import com.elderex.client.ui.localization.AppLanguage
import com.elderex.client.ui.localization.LocalAppLanguage
import com.elderex.client.ui.localization.localized
import java.util.Locale

@Composable
fun VideoCacheScreen(onBack: () -> Unit, vm: VideoCacheViewModel = hiltViewModel()) {
    val stats by vm.cache.collectAsStateWithLifecycle()
    val busy by vm.busy.collectAsStateWithLifecycle()
    val error by vm.error.collectAsStateWithLifecycle()
    val lifecycle = LocalLifecycleOwner.current.lifecycle
    // Keyed on both lifecycle and vm, so the observer is registered again if either changes. A
    // lifecycle observer is first brought up to the current state, so ON_START also arrives right
    // after registration on an already started screen, and refresh runs on first display as well
    // as on each return to the foreground.
    DisposableEffect(lifecycle, vm) {
        val observer = LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_START) vm.refresh()
        }
        lifecycle.addObserver(observer)
        // Removing the observer on dispose keeps the lifecycle from holding the view model after
        // the screen leaves composition.
        onDispose { lifecycle.removeObserver(observer) }
    }
    VideoCacheContent(stats, busy, error, onBack, vm::select, vm::clear, vm::retry)
}

@Composable
fun VideoCacheContent(
    state: VideoCacheStats,
    busy: Boolean,
    error: AppError?,
    onBack: () -> Unit,
    onSelect: (VideoCacheCapacity) -> Unit,
    onClear: () -> Unit,
    onRetry: () -> Unit
) {
    val language = LocalAppLanguage.current
    var confirmClear by remember { mutableStateOf(false) }
    // Matching is by exact byte count. If maxBytes equals no entry, for example a zero before
    // loading, the label and the selected segment show DEFAULT, while the progress bar below still
    // divides by the real maxBytes.
    val capacity = VideoCacheCapacity.entries.firstOrNull { it.bytes == state.maxBytes }
        ?: VideoCacheCapacity.DEFAULT

    Scaffold(
        topBar = {
            HermesTopBar(
                title = language.localized("视频缓存", "Video cache"),
                navigationIcon = {
                    IconButton(onClick = onBack) {
                        Icon(
                            Icons.AutoMirrored.Rounded.ArrowBack,
                            contentDescription = language.localized("返回", "Back")
                        )
                    }
                }
            )
        }
    ) { padding ->
        Column(
            modifier = Modifier
                .padding(padding)
                .fillMaxSize()
                .verticalScroll(rememberScrollState())
                .padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(20.dp),
            horizontalAlignment = Alignment.Start
        ) {
            Text(
                text = language.localized("已用空间", "Storage used"),
                style = MaterialTheme.typography.titleMedium
            )
            // Before stats load, the used size would be meaningless, so a loading text is shown in
            // its place.
            Text(
                text = if (state.loaded) {
                    "${cacheSize(state.usedBytes)} / ${capacity.gib}GB"
                } else {
                    language.localized("正在读取…", "Loading…")
                },
                style = MaterialTheme.typography.headlineSmall
            )
            // coerceAtLeast(1) avoids division by zero when maxBytes is 0, and the clamp keeps an
            // overfull cache at a full bar. For example, 500_000_000 used of 1_000_000_000 gives
            // 0.5, and 1_200_000_000 used gives 1.0 instead of 1.2.
            LinearProgressIndicator(
                progress = {
                    (state.usedBytes.toDouble() / state.maxBytes.coerceAtLeast(1L).toDouble())
                        .toFloat()
                        .coerceIn(0f, 1f)
                },
                modifier = Modifier.fillMaxWidth()
            )
            Text(
                text = language.localized(
                    "所有视频共享此上限，不会预先占满空间。完整下载的文件单独保存。",
                    "All videos share this limit. Space is used only as needed. Downloaded files are stored separately."
                ),
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.bodyMedium
            )
            Text(
                text = language.localized("缓存上限", "Cache limit"),
                style = MaterialTheme.typography.titleSmall
            )
            // The capsule is not drawn as disabled. The guard in onSelected just drops taps that
            // arrive before loading or while another operation runs.
            SegmentedCapsule(
                items = VideoCacheCapacity.entries,
                selected = capacity,
                label = { "${it.gib}GB" },
                onSelected = { if (state.loaded && !busy) onSelect(it) }
            )
            Text(
                text = language.localized(
                    "超出上限时优先清理最久未使用的片段；30 天未使用的片段也会自动清理。手机空间不足时，会提前回收缓存。",
                    "Oldest unused segments are removed when the limit is reached. Segments unused for 30 days also expire. Cache is reclaimed earlier when device storage is low."
                ),
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.bodyMedium
            )
            // Reuses the low-storage error's localized message so the wording matches the error
            // shown elsewhere in the app.
            if (state.lowSpace) {
                Text(
                    text = videoCacheLowStorage().localizedMessage(language),
                    color = MaterialTheme.colorScheme.onSurfaceVariant
                )
            }
            if (state.clearPending) {
                Text(
                    text = language.localized(
                        "未使用的缓存已清理，正在播放的少量片段将在停止播放后清理。",
                        "Unused cache has been cleared. A small amount in active playback will be removed when playback stops."
                    ),
                    style = MaterialTheme.typography.bodyMedium
                )
            }
            // The button only opens the dialog, and the clear itself happens on confirm. It stays
            // disabled when there is nothing to clear or a previous clear is still waiting for
            // playback to stop.
            OutlinedButton(
                onClick = { confirmClear = true },
                enabled = state.loaded && !busy && state.usedBytes > 0L && !state.clearPending
            ) {
                Text(language.localized("清理预览缓存", "Clear preview cache"))
            }
            // Indeterminate bar shown while a select or clear is running.
            if (busy) LinearProgressIndicator(modifier = Modifier.fillMaxWidth())
            error?.let {
                ErrorState(it, onRetry = onRetry)
                // Keyed on the error, so a new error starts with its details collapsed.
                var details by remember(it) { mutableStateOf(false) }
                TextButton(onClick = { details = !details }) {
                    Text(language.localized("查看详情", "View details"))
                }
                if (details) {
                    Text(it.sanitizedDiagnostic(), style = MaterialTheme.typography.bodySmall)
                    // The context is read during composition because a click lambda cannot read a
                    // CompositionLocal.
                    val context = LocalContext.current
                    // getSystemService can return null, and in that case the safe call skips the
                    // copy without any feedback. The copied text is the same sanitized diagnostic
                    // shown above.
                    TextButton(onClick = {
                        context.getSystemService(ClipboardManager::class.java)
                            ?.setPrimaryClip(ClipData.newPlainText("Hermes diagnostics", it.sanitizedDiagnostic()))
                    }) { Text(language.localized("复制诊断", "Copy diagnostics")) }
                }
            }
        }
    }

    // The dialog is placed outside the Scaffold and depends only on confirmClear. Confirming
    // resets the flag before calling onClear, so the dialog closes whatever onClear does.
    if (confirmClear) {
        AlertDialog(
            onDismissRequest = { confirmClear = false },
            title = { Text(language.localized("清理预览缓存？", "Clear preview cache?")) },
            text = {
                Text(
                    language.localized(
                        "之后回看可能需要重新缓冲。完整下载的文件不会删除，正在使用的片段会在停止播放后清理。",
                        "Watching again may require buffering. Downloaded files stay intact. Active segments are cleared after playback stops."
                    )
                )
            },
            confirmButton = {
                TextButton(onClick = { confirmClear = false; onClear() }) {
                    Text(language.localized("清理", "Clear"))
                }
            },
            dismissButton = {
                TextButton(onClick = { confirmClear = false }) {
                    Text(language.localized("取消", "Cancel"))
                }
            }
        )
    }
}

/**
 * Uses decimal units with Locale.ROOT, so the decimal separator is always a dot. For example,
 * 1_500_000_000 gives "1.50GB", 2_340_000 gives "2.3MB", and 999_999 gives "999KB" because integer
 * division truncates. A negative count is raised to 0 and shows "0KB".
 */
fun cacheSize(bytes: Long): String = when {
    bytes >= 1_000_000_000L -> String.format(Locale.ROOT, "%.2fGB", bytes / 1_000_000_000.0)
    bytes >= 1_000_000L -> String.format(Locale.ROOT, "%.1fMB", bytes / 1_000_000.0)
    else -> "${bytes.coerceAtLeast(0L) / 1_000L}KB"
}

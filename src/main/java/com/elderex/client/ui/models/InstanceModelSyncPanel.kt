/*
 * Shows the model-preference sync controls for a Hermes instance and always ends with the
 * account-level panel. When no instance sync is given, or the instance reports itself inactive,
 * only that account panel follows. While the screen is at least started, the route is watched and
 * the state is refreshed every five seconds. The collected state drives every text and button.
 * Importing previous favorites takes two steps: a click collects candidates into a pending
 * confirmation tied to the owner seen at click time. Confirming then writes each missing favorite
 * through sync.set, and it stops early if the owner changes or a write returns false.
 */
package com.elderex.client.ui.models

import androidx.compose.foundation.layout.Column
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.compose.LocalLifecycleOwner
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.repeatOnLifecycle
import com.elderex.client.data.repository.InstanceModelPreferences
import com.elderex.client.data.sync.AccountModelPreferences
import com.elderex.client.data.sync.LegacyModelImport
import com.elderex.client.data.sync.LegacyModelPreference
import com.elderex.client.ui.localization.LocalAppLanguage
import com.elderex.client.ui.localization.l10n
import com.elderex.client.ui.localization.localizedMessage
import java.util.concurrent.CancellationException
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

@Composable
fun InstanceModelSyncPanel(
    sync: InstanceModelPreferences?,
    loadLegacy: suspend () -> LegacyModelImport,
    accountSync: AccountModelPreferences?,
    provider: String? = null,
    model: String? = null,
) {
    // Without instance sync, none of the instance state, polling or import UI is set up.
    if (sync == null) {
        AccountModelSyncPanel(accountSync, loadLegacy, provider, model, false)
        return
    }
    val state by sync.state.collectAsStateWithLifecycle()
    val scope = rememberCoroutineScope()
    val lifecycle = LocalLifecycleOwner.current.lifecycle
    val instanceLabel = sync.instanceLabel()
    val language = LocalAppLanguage.current
    // Both values are keyed on state.owner, so a change of owner resets the importing flag and
    // drops any pending confirmation meant for the previous owner.
    var importing by remember(state.owner) { mutableStateOf(false) }
    var confirmation by remember(state.owner) { mutableStateOf<Pair<String, List<LegacyModelPreference>>?>(null) }
    // repeatOnLifecycle cancels this block when the lifecycle drops below STARTED and runs it
    // again on return, so route watching and polling pause while the screen is in the background.
    LaunchedEffect(sync, lifecycle) {
        lifecycle.repeatOnLifecycle(Lifecycle.State.STARTED) {
            launch { sync.watchRoute() }
            sync.refresh()
            // This loop only ends by cancellation, which reaches it through delay.
            while (true) { delay(5_000); sync.refresh() }
        }
    }
    // An inactive instance shows the fallback note and then the account panel, and it returns
    // before any import controls.
    if (!state.active) {
        Text(
            l10n("此 Hermes 不支持实例偏好同步，收藏仍独立管理。", "This Hermes does not support instance preference sync. Favorites remain independent."),
            style = MaterialTheme.typography.bodySmall,
        )
        AccountModelSyncPanel(accountSync, loadLegacy, provider, model, false)
        return
    }
    Column {
        Text(
            if (state.snapshot == null)
                l10n("正在读取此 Mac 的模型偏好…", "Loading this Mac’s model preferences…")
            else
                l10n("收藏和隐藏与此 Hermes 实例同步", "Favorites and visibility sync with this Hermes instance"),
            style = MaterialTheme.typography.bodySmall,
        )
        // The read-only note waits for a snapshot, so it does not appear during the initial load.
        if (state.readOnly && state.snapshot != null) {
            Text(
                l10n("共享访客只能查看，不能修改主人偏好。", "Shared guests can view, but cannot edit the owner’s preferences."),
                style = MaterialTheme.typography.bodySmall,
            )
        }
        state.error?.let {
            Text(
                localizedMessage(it, language),
                color = MaterialTheme.colorScheme.error,
                style = MaterialTheme.typography.bodySmall,
            )
        }
        TextButton(onClick = { scope.launch { sync.refresh() } }) { Text(l10n("重试", "Retry")) }
        TextButton(onClick = sync::toggleShowHidden) {
            Text(
                if (state.showHidden)
                    l10n("收起已隐藏模型", "Hide hidden models")
                else
                    l10n("管理隐藏模型", "Manage hidden models"),
            )
        }
        // The button is disabled while blocked() is true or a confirmed import is still writing.
        val canImport = !state.blocked() && !importing
        TextButton(
            enabled = canImport,
            onClick = {
                val owner = state.owner
                scope.launch {
                    // Merge legacy and cloud favorites; only ask for confirmation
                    // if the sync owner is still the one captured at click time.
                    try {
                        // Any non-cancellation failure here, including one from loadLegacy, is
                        // reported through importFailed, but only when the owner has not changed.
                        val legacy = loadLegacy()
                        // Legacy favorites come first, and distinctBy keeps the first entry per
                        // provider/model. For example, legacy (a,m1),(a,m2) plus account
                        // (a,m2),(b,m3) gives three candidates, and the legacy (a,m2) is kept.
                        val candidates = (
                            legacy.candidates.filter { it.favorite } +
                                (
                                    accountSync?.state?.value?.projected()
                                        ?.filter { it.favorite }
                                        ?.map { LegacyModelPreference(it.provider, it.model, true, null) }
                                        .orEmpty()
                                    )
                            ).distinctBy { it.provider to it.model }
                        // If the owner changed during loading, the result is dropped so that no
                        // confirmation opens for the wrong instance.
                        if (sync.state.value.owner == owner) confirmation = owner to candidates
                    } catch (ce: CancellationException) {
                        // Cancellation is rethrown so that scope cancellation is not reported as
                        // an import failure.
                        throw ce
                    } catch (e: Exception) {
                        if (sync.state.value.owner == owner) sync.importFailed()
                    }
                }
            },
        ) { Text(l10n("导入旧收藏", "Import previous favorites")) }
    }
    // This panel is passed true here, whereas the fallback paths above pass false.
    AccountModelSyncPanel(accountSync, loadLegacy, provider, model, true)
    // Destructuring keeps the owner captured at click time, and every write below is checked
    // against it.
    confirmation?.let { (owner, candidates) ->
        AlertDialog(
            onDismissRequest = { confirmation = null },
            title = { Text(l10n("确认导入 $instanceLabel", "Import into $instanceLabel")) },
            text = {
                Text(
                    l10n(
                        "导入 ${candidates.size} 项旧收藏？原数据保留，不覆盖此 Mac 已有的选择或取消。",
                        "Import ${candidates.size} previous favorites? Originals remain; existing choices and cancellations are preserved.",
                    ),
                )
            },
            confirmButton = {
                TextButton(onClick = {
                    confirmation = null
                    importing = true
                    scope.launch {
                        // The finally block clears importing on normal completion, on the early
                        // returns and on exceptions alike.
                        try {
                            candidates.forEach { legacy ->
                                if (sync.state.value.owner != owner) return@launch
                                // Skip models that are already favorited in the current snapshot.
                                val currentFavorite = sync.state.value.snapshot?.rows
                                    ?.any { it.provider == legacy.provider && it.model == legacy.model && it.favoriteRevision != "0" } == true
                                // A false result from sync.set stops the remaining candidates,
                                // while earlier writes are left in place.
                                if (!currentFavorite && !sync.set(
                                        legacy.provider, legacy.model,
                                        "favorite", true, true, owner,
                                    )
                                ) return@launch
                            }
                        } finally { importing = false }
                    }
                }) { Text(l10n("确认导入", "Import")) }
            },
            dismissButton = {
                TextButton(onClick = { confirmation = null }) { Text(l10n("取消", "Cancel")) }
            },
        )
    }
}

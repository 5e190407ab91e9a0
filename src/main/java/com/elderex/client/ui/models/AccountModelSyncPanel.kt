/*
 * Shows the account model-sync panel for one settings screen, driven by the state flow of an
 * AccountModelPreferences. Nothing is drawn when there is no sync object or cloud use is off. Each
 * button hands its work to a suspend helper launched in a coroutine scope tied to this
 * composition. Importing local records takes two steps: loadLegacyImport fills legacyState or
 * errorState, then a confirm dialog passes the loaded records and their owner to
 * importLegacyModels. A second dialog pages through the visible pending operations, five at a
 * time, and compares each intended local value with the matching cloud row.
 */
package com.elderex.client.ui.models

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.elderex.client.data.error.AppError
import com.elderex.client.data.error.AppErrorCode
import com.elderex.client.data.sync.AccountModelPreferences
import com.elderex.client.data.sync.LegacyModelImport
import com.elderex.client.ui.localization.LocalAppLanguage
import com.elderex.client.ui.localization.l10n
import com.elderex.client.ui.localization.localizedMessage
import kotlinx.coroutines.launch
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.jsonPrimitive
import kotlin.math.max

@Composable
fun AccountModelSyncPanel(
    sync: AccountModelPreferences?,
    loadLegacy: suspend () -> LegacyModelImport,
    provider: String? = null,
    model: String? = null,
    reasoningOnly: Boolean = false
) {
    if (sync == null) return
    val state by sync.state.collectAsStateWithLifecycle()
    if (!state.useCloud) return
    // With reasoningOnly set, only operations on the "reasoningPreset" field are kept; otherwise
    // every pending operation is kept. This one list drives the pending count, the Recover button
    // and the review pages, so they always agree.
    val visiblePending = state.pending.filter { !reasoningOnly || it.operation.field == "reasoningPreset" }
    val scope = rememberCoroutineScope()
    val language = LocalAppLanguage.current
    // Held as states so that loadLegacyImport can publish into them.
    val legacyState = remember { mutableStateOf<Pair<String, LegacyModelImport>?>(null) }
    val errorState = remember { mutableStateOf<AppError?>(null) }
    var legacy by legacyState
    var error by errorState
    var reviewVisible by remember { mutableStateOf(false) }
    var reviewPage by remember { mutableIntStateOf(0) }
    // Drop dialogs and errors that belong to a previous account owner.
    LaunchedEffect(state.ownerKey) {
        legacy = null
        error = null
        reviewVisible = false
        // The page is reset as well, so a new owner's list opens on its first page.
        reviewPage = 0
    }
    Column(
        modifier = Modifier.fillMaxWidth().padding(top = 8.dp)
    ) {
        // The branches are checked in order, so a paused sync hides the loading text. The pending
        // count appears only when sync is both enabled and ready.
        val status = when {
            !state.enabled -> l10n("账号模型同步已暂停", "Account model sync paused")
            !state.ready -> l10n("正在读取账号偏好…", "Loading account preferences…")
            reasoningOnly -> l10n("账号推理偏好 · 待处理 ${visiblePending.size}", "Account reasoning preferences · ${visiblePending.size} pending")
            else -> l10n("账号模型偏好 · 待处理 ${visiblePending.size}", "Account model preferences · ${visiblePending.size} pending")
        }
        Text(status, style = MaterialTheme.typography.bodySmall)
        (error ?: state.error)?.let { value ->
            Text(localizedMessage(value, language), color = MaterialTheme.colorScheme.error, style = MaterialTheme.typography.bodySmall)
        }
        // The reasoning button appears only when both provider and model are given and a projected
        // row for that exact pair has a non-null reasoningPreset. It stays disabled while
        // state.blocked reports that field as blocked for the pair.
        if (provider != null && model != null &&
            state.projected().any {
                it.provider == provider && it.model == model &&
                    it.reasoningPreset != null
            }
        )
            TextButton(
                enabled = !state.blocked(provider, model, "reasoningPreset"),
                onClick = { scope.launch { applyReasoningSetting(sync, provider, model) } }
            ) { Text(l10n("同步当前推理偏好", "Sync current reasoning preference")) }
        FlowRow {
            TextButton(onClick = { scope.launch { refreshModelSync(sync) } }) {
                Text(l10n("立即同步", "Sync now"))
            }
            // The owner key is read at click time and passed to loadLegacyImport. If the account
            // changes while loading, the result stays tagged with the owner it was loaded for, and
            // the confirm step imports for that owner.
            TextButton(
                enabled = state.enabled && state.ready,
                onClick = {
                    val owner = state.ownerKey
                    scope.launch { loadLegacyImport(loadLegacy, sync, owner, reasoningOnly, legacyState, errorState) }
                }
            ) { Text(l10n("导入本机模型记录", "Import local model records")) }
            // The Recover/resolve button is offered only when the filtered list has something to
            // review.
            if (visiblePending.isNotEmpty())
                TextButton(onClick = { reviewVisible = true }) {
                    Text(l10n("恢复/处理", "Recover/resolve"))
                }
        }
    }
    // Both buttons clear legacy before anything else, so the dialog closes at once. Confirm then
    // launches the import using the owner and records captured in the pair.
    legacy?.let { (owner, imported) ->
        AlertDialog(
            onDismissRequest = { legacy = null },
            confirmButton = {
                TextButton({ legacy = null; scope.launch { importLegacyModels(sync, imported, owner) } }) {
                    Text(l10n("确认导入", "Confirm import"))
                }
            },
            dismissButton = { TextButton({ legacy = null }) { Text(l10n("取消", "Cancel")) } },
            title = { Text(l10n("发现可迁移的模型偏好", "Found importable model preferences")) },
            text = { Text(l10n("导入到账号 ${state.accountLabel}：${imported.candidates.size} 个模型组合，${imported.unresolved} 项无法识别。保留本机原数据；已有云端修改将进入冲突确认，不自动覆盖。", "Import into ${state.accountLabel}: ${imported.candidates.size} model combinations, ${imported.unresolved} unresolved. Local originals stay. Existing cloud changes require conflict review.")) }
        )
    }
    if (reviewVisible) {
        // This is a ceiling division by five with a floor of one page. For example, 11 pending
        // gives (11+4)/5 = 3 pages, and 0 pending still gives 1 page, so the "1/1" label never
        // divides by zero.
        val pages = max(1, (visiblePending.size + 4) / 5)
        // The stored page is clamped because the pending list can shrink while the dialog is open.
        // For example, if page index 2 is stored and only 4 items remain, pages becomes 1 and
        // current becomes 0.
        val current = reviewPage.coerceIn(0, pages - 1)
        AlertDialog(
            onDismissRequest = { reviewVisible = false },
            confirmButton = { TextButton({ reviewVisible = false }) { Text(l10n("关闭", "Close")) } },
            title = { Text(l10n("待处理的模型偏好", "Pending model preferences")) },
            text = {
                Column(Modifier.heightIn(max = 360.dp)) {
                    LazyColumn(Modifier.weight(1f, fill = false)) {
                        // The item count is the size of the current page slice. With 11 items on
                        // page index 2, drop(10).take(5) leaves 1 item, and index 0 maps back to
                        // visiblePending[10].
                        items(visiblePending.drop(current * 5).take(5).size) { index ->
                            val item = visiblePending[current * 5 + index]
                            val intended = item.operation
                            Column(Modifier.padding(vertical = 6.dp)) {
                                Text("${intended.provider} / ${intended.model}", style = MaterialTheme.typography.bodyMedium)
                                Text(
                                    if (intended.field == "favorite")
                                        l10n("收藏", "Favorite")
                                    else
                                        l10n("推理偏好", "Reasoning preference"),
                                    style = MaterialTheme.typography.bodySmall
                                )
                                // For a favorite, only JsonPrimitive(true) reads as Favorite, and
                                // any other value shows Unfavorite. For reasoning, JsonNull means
                                // nothing is remembered. Otherwise the primitive's text goes
                                // through reasoningLabel, and an unmatched label shows as an empty
                                // string.
                                val local = if (intended.field == "favorite") {
                                    if (intended.value == JsonPrimitive(true)) {
                                        l10n("收藏", "Favorite")
                                    } else {
                                        l10n("取消收藏", "Unfavorite")
                                    }
                                } else {
                                    if (intended.value == JsonNull) {
                                        l10n("未记住", "Not saved")
                                    } else {
                                        intended.value.jsonPrimitive.content
                                            .reasoningLabel()
                                            ?.resolve(language)
                                            .orEmpty()
                                    }
                                }
                                // The cloud side comes from the first state row with the same
                                // provider and model. With no such row, a favorite shows
                                // Unfavorite and a reasoning preset shows Not saved.
                                val row = state.rows.firstOrNull {
                                    it.provider == intended.provider && it.model == intended.model
                                }
                                val cloud = if (intended.field == "favorite") {
                                    if (row?.favorite == true) {
                                        l10n("收藏", "Favorite")
                                    } else {
                                        l10n("取消收藏", "Unfavorite")
                                    }
                                } else row?.reasoningPreset
                                    ?.reasoningLabel()
                                    ?.resolve(language)
                                    ?: l10n("未记住", "Not saved")
                                Text(l10n("本机：$local；云端：$cloud", "Local: $local; cloud: $cloud"), style = MaterialTheme.typography.bodySmall)
                                // An error code that AppErrorCode.fromValue does not recognise
                                // falls back to "Waiting to sync", exactly as if no error were
                                // recorded.
                                Text(
                                    item.errorCode?.let { AppErrorCode.fromValue(it)?.let { code -> localizedMessage(AppError(code, false), language) } }
                                        ?: l10n("等待同步", "Waiting to sync"),
                                    style = MaterialTheme.typography.bodySmall
                                )
                                // The recovery actions appear only for operations that carry an
                                // error code. Discarding in favour of the current selection also
                                // requires sync to be enabled and ready, whereas Retry does not.
                                if (item.errorCode != null)
                                    Row {
                                        TextButton({ scope.launch { reapplyModelOperation(sync, intended) } }) {
                                            Text(l10n("重试", "Retry"))
                                        }
                                        TextButton(
                                            enabled = state.enabled && state.ready,
                                            onClick = { scope.launch { discardModelOperation(sync, intended) } }
                                        ) { Text(l10n("改用当前选择", "Use current selection")) }
                                    }
                            }
                        }
                    }
                    Row {
                        // The arrows step from the clamped current page rather than the stored
                        // value, so an out-of-range reviewPage is replaced by a valid index on the
                        // first press.
                        TextButton({ reviewPage = current - 1 }, enabled = current > 0) { Text("←") }
                        Text("${current + 1}/$pages", Modifier.padding(top = 12.dp))
                        TextButton({ reviewPage = current + 1 }, enabled = current + 1 < pages) { Text("→") }
                    }
                }
            }
        )
    }
}

/*
 * Shows the update page from UpdateViewModel's single state object. From top to bottom it shows a
 * status line from the latest check, the download task if one exists, any task error, and one row
 * per listed version. A lifecycle observer reports start and stop to the view model as page
 * visibility. Version rows and the task card send actions back as calls on the same view model
 * (start, export, install, retry, cancel). Their outcomes reach the screen only as later state.
 */
package com.elderex.client.ui.settings

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.outlined.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.ListItem
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.hilt.lifecycle.viewmodel.compose.hiltViewModel
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.compose.LocalLifecycleOwner
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.elderex.client.ui.components.HermesTopBar
import com.elderex.client.ui.localization.LocalAppLanguage
import com.elderex.client.ui.localization.l10n
import com.elderex.client.ui.localization.localizedMessage
import com.elderex.client.update.DownloadPhase
import com.elderex.client.update.ExportResult
import com.elderex.client.update.UpdateRow
import com.elderex.client.update.UpdateTask
import com.elderex.client.update.UpdateViewModel
import com.elderex.client.update.VersionEligibility
import com.elderex.client.update.formatUpdateBytes

/**
 * The app_update page, opened by the update notices: the listed versions, the one download task and
 * its actions. The model polls only while the page is started, so a page in the back stack costs nothing.
 */
@Composable
fun UpdateScreen(onBack: () -> Unit, vm: UpdateViewModel = hiltViewModel()) {
    // The effect is keyed on the lifecycle owner and the model. If either changes, the previous
    // effect's disposable runs and a fresh observer is registered.
    val lifecycleOwner = LocalLifecycleOwner.current
    DisposableEffect(lifecycleOwner, vm) {
        val observer = LifecycleEventObserver { _, event ->
            when (event) {
                Lifecycle.Event.ON_START -> vm.setPageVisible(true)
                Lifecycle.Event.ON_STOP -> vm.setPageVisible(false)
                else -> Unit
            }
        }
        // Adding an observer to a lifecycle that is already started replays ON_START at once. The
        // page therefore reports itself visible even when it is composed after its owner started.
        lifecycleOwner.lifecycle.addObserver(observer)
        PageVisibilityDisposable(vm, lifecycleOwner, observer)
    }
    val state by vm.state.collectAsStateWithLifecycle()
    val language = LocalAppLanguage.current
    Scaffold(
        topBar = {
            HermesTopBar(
                title = l10n("应用更新", "App updates"),
                navigationIcon = {
                    IconButton(onClick = onBack) { Icon(Icons.AutoMirrored.Outlined.ArrowBack, l10n("返回", "Back")) }
                },
            )
        },
    ) { pad ->
        LazyColumn(Modifier.padding(pad).fillMaxSize()) {
            item {
                // The first matching case wins. A running check outranks an error, and an error
                // outranks the up-to-date note. Up to date appears only after at least one check
                // found no latest version. Before any check, no status line is drawn.
                val status = when {
                    state.checking -> l10n("正在检查更新…", "Checking for updates…")
                    state.checkError != null -> state.checkError!!.localizedMessage(language)
                    state.checkedOnce && state.latest == null -> l10n("已是最新版本", "Up to date")
                    else -> null
                }
                status?.let { Text(it, Modifier.padding(16.dp)) }
            }
            // The task card and the task error are separate items, so an error can show with or
            // without a task.
            state.task?.let { task ->
                item { TaskCard(task, vm) }
            }
            state.taskError?.let { error ->
                item { Text(error.localizedMessage(language), Modifier.padding(horizontal = 16.dp)) }
            }
            // Rows are keyed by versionCode, and lazy lists reject duplicate keys, so two listed
            // versions with the same code would fail here. Download appears only on the row equal
            // to state.latest whose version is not already the task's. For example, with latest at
            // code 42 and a task for 42, row 42 shows no Download button, while a task for 41
            // leaves it shown. Export depends only on apkOnDisk, so older versions can offer it
            // too. An export notice shows only on the row whose code matches its first element.
            items(state.rows, key = { it.version.versionCode }) { row ->
                VersionRow(
                    row = row,
                    downloadable = row == state.latest && state.task?.version != row.version,
                    onDisk = row.version.versionCode in state.apkOnDisk,
                    notice = state.exportNotice?.takeIf { it.first == row.version.versionCode }?.second,
                    vm = vm,
                )
            }
        }
    }
}

/**
 * The buttons follow the phase. READY offers Install only. PAUSED and FAILED offer Retry and
 * Cancel. QUEUED, DOWNLOADING and VERIFYING offer Cancel only.
 */
@Composable
private fun TaskCard(task: UpdateTask, vm: UpdateViewModel) {
    val phase = when (task.phase) {
        DownloadPhase.QUEUED -> l10n("等待下载", "Waiting")
        DownloadPhase.DOWNLOADING -> l10n("正在下载", "Downloading")
        DownloadPhase.PAUSED -> l10n("已暂停", "Paused")
        DownloadPhase.VERIFYING -> l10n("正在校验", "Verifying")
        DownloadPhase.READY -> l10n("可以安装", "Ready to install")
        DownloadPhase.FAILED -> l10n("下载失败", "Download failed")
    }
    ListItem(
        headlineContent = { Text("${task.version.versionName} · $phase") },
        supportingContent = {
            if (task.totalBytes > 0) {
                // Byte counts show only once totalBytes is above zero. A null percent then reads
                // as 0%.
                Text("${task.percent ?: 0}% · ${formatUpdateBytes(task.downloadedBytes)} / ${formatUpdateBytes(task.totalBytes)}")
            }
        },
    )
    // The bar is drawn only when percent is non-null, and it is scaled to 0..1, so 37 becomes
    // 0.37.
    task.percent?.let { LinearProgressIndicator(progress = { it / 100f }, modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp)) }
    Row(Modifier.padding(horizontal = 8.dp), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
        if (task.phase == DownloadPhase.READY) TextButton(onClick = vm::install) { Text(l10n("安装", "Install")) }
        if (task.phase == DownloadPhase.PAUSED || task.phase == DownloadPhase.FAILED) {
            TextButton(onClick = vm::retry) { Text(l10n("重试", "Retry")) }
        }
        if (task.phase != DownloadPhase.READY) TextButton(onClick = vm::cancel) { Text(l10n("取消", "Cancel")) }
    }
}

/**
 * The supporting text is eligibility and size on one line. The export result goes on a second line
 * only when this row has a notice, because listOfNotNull drops a null line before the join.
 */
@Composable
private fun VersionRow(row: UpdateRow, downloadable: Boolean, onDisk: Boolean, notice: ExportResult?, vm: UpdateViewModel) {
    val eligibility = when (row.eligibility) {
        VersionEligibility.NEWER -> l10n("新版本", "Newer")
        VersionEligibility.INSTALLED -> l10n("当前版本", "Installed")
        VersionEligibility.OLDER -> l10n("旧版本", "Older")
    }
    val language = LocalAppLanguage.current
    ListItem(
        headlineContent = { Text(row.version.versionName) },
        supportingContent = {
            val exported = when (notice) {
                is ExportResult.Exported -> l10n("已保存到下载：${notice.fileName}", "Saved to Downloads: ${notice.fileName}")
                // NotDownloaded is matched as a single value, while Exported and Failed are
                // matched by type because they carry a file name or an error.
                ExportResult.NotDownloaded -> l10n("安装包不在本机", "The APK is not on this device")
                is ExportResult.Failed -> notice.error.localizedMessage(language)
                null -> null
            }
            Text(listOfNotNull("$eligibility · ${formatUpdateBytes(row.version.sizeBytes)}", exported).joinToString("\n"))
        },
        trailingContent = {
            Row {
                if (downloadable) TextButton(onClick = { vm.start(row.version) }) { Text(l10n("下载", "Download")) }
                if (onDisk) TextButton(onClick = { vm.export(row.version) }) { Text(l10n("导出", "Export")) }
            }
        },
    )
}

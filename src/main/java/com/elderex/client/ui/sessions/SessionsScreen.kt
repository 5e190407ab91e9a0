package com.elderex.client.ui.sessions

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Menu
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material.icons.rounded.MoreVert
import androidx.compose.material.icons.rounded.Search
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SmallFloatingActionButton
import androidx.compose.material3.Tab
import androidx.compose.material3.TabRow
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.hilt.lifecycle.viewmodel.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.elderex.client.data.error.AppError
import com.elderex.client.data.progress.SessionRuntime
import com.elderex.client.data.repository.PinStore
import com.elderex.client.data.repository.UnsentRecord
import com.elderex.client.domain.Session
import com.elderex.client.ui.activity.HealthStrip
import com.elderex.client.ui.activity.mergeHealth
import com.elderex.client.ui.chat.ChatLaunch
import com.elderex.client.ui.components.HermesTopBar
import com.elderex.client.ui.components.archiveBoxIcon
import com.elderex.client.ui.components.folderStrokeIcon
import com.elderex.client.ui.localization.LocalAppLanguage
import com.elderex.client.ui.localization.l10n
import com.elderex.client.ui.localization.localizedMessage
import kotlinx.coroutines.launch

/**
 * The sessions list: the grouped list of the gateway's sessions (or its bot chats), the needs-you
 * pill, and the move-to-project sheet. A row opens its chat through [onOpen]; the host turns the
 * launch into the chat route.
 */
@Composable
fun SessionsScreen(
    onMenu: () -> Unit,
    onOpen: (ChatLaunch) -> Unit,
    onSearch: () -> Unit,
    onArchived: () -> Unit,
    onProjects: () -> Unit,
    vm: SessionsViewModel = hiltViewModel(),
    onOpenRoute: (String) -> Unit = {},
    selected: ChatLaunch? = null,
) {
    val state by vm.state.collectAsStateWithLifecycle()
    val listed by vm.listed.collectAsStateWithLifecycle()
    val pinned by vm.pinnedTokens.collectAsStateWithLifecycle()
    val drafts by vm.draftTokens.collectAsStateWithLifecycle()
    val unsent by vm.unsentTokens.collectAsStateWithLifecycle()
    val unread by vm.unreadTokens.collectAsStateWithLifecycle()
    val runtimes by vm.runtimes.collectAsStateWithLifecycle()
    val viewMode by vm.viewMode.collectAsStateWithLifecycle()
    val projects by vm.projects.collectAsStateWithLifecycle()
    val mutationError by vm.mutationError.collectAsStateWithLifecycle()
    val pinReveals = vm.pinReveals.collectAsStateWithLifecycle()
    val language = LocalAppLanguage.current
    val scope = rememberCoroutineScope()
    val listState = rememberLazyListState()
    val moveTarget = remember { mutableStateOf<Session?>(null) }
    val revealedNeedsYou = remember { mutableStateOf<Set<String>?>(null) }
    val needsYouPill = remember { mutableIntStateOf(0) }
    val handledPinReveals = remember { mutableLongStateOf(pinReveals.value) }
    val pendingCreation = remember { mutableStateOf<Session?>(null) }

    val isPinned: (Session) -> Boolean = remember(pinned) { { PinStore.token(it.profile, it.id, it.deviceId) in pinned } }
    val runtimeFor: (Session) -> SessionRuntime? = remember(runtimes) {
        { session -> runtimes[vm.runtimeStore.key(session.id, session.profile, session.deviceId)] }
    }
    // A bot chat comes from a messaging channel; the tabs split those from the user's own sessions.
    val shown = listed.filter { (it.chatType != null) == (viewMode == ViewMode.BOTS) }
    val needsYouIds = splitNeedsYou(shown) { runtimeFor(it)?.phase }.first.map(::sessionListItemKey).toSet()

    LaunchedEffect(needsYouIds) { needsYouRevealEffect(needsYouIds, listState, revealedNeedsYou, needsYouPill) }
    LaunchedEffect(listState) { needsYouPillEffect(listState, needsYouPill) }
    LaunchedEffect(pinReveals.value) { scrollToPinReveal(listState, pinReveals, handledPinReveals) }

    Scaffold(
        topBar = {
            HermesTopBar(
                title = l10n("会话", "Sessions"),
                navigationIcon = { IconButton(onClick = onMenu) { Icon(Icons.Default.Menu, l10n("菜单", "Menu")) } },
                actions = {
                    IconButton(onClick = onSearch) { Icon(Icons.Rounded.Search, l10n("搜索", "Search")) }
                    IconButton(onClick = onProjects) { Icon(folderStrokeIcon, l10n("项目", "Projects"), Modifier.size(20.dp)) }
                    IconButton(onClick = onArchived) { Icon(archiveBoxIcon, l10n("已归档", "Archived"), Modifier.size(20.dp)) }
                    IconButton(onClick = RefreshSessionsAction(vm)) { Icon(Icons.Default.Refresh, l10n("刷新", "Refresh")) }
                },
            )
        },
    ) { pad ->
        Column(Modifier.padding(pad).fillMaxSize()) {
            TabRow(selectedTabIndex = viewMode.ordinal) {
                Tab(viewMode == ViewMode.SESSIONS, { vm.setViewMode(ViewMode.SESSIONS) }, text = { Text(l10n("会话", "Sessions")) })
                Tab(viewMode == ViewMode.BOTS, { vm.setViewMode(ViewMode.BOTS) }, text = { Text(l10n("机器人", "Bots")) })
            }
            val crons by vm.cronJobs.collectAsStateWithLifecycle()
            val platforms by vm.platforms.collectAsStateWithLifecycle()
            HealthStrip(mergeHealth(crons, platforms, System.currentTimeMillis()), onOpen = onOpenRoute)
            state.error?.let { error ->
                Row(Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 8.dp), verticalAlignment = Alignment.CenterVertically) {
                    Text(error.localizedMessage(language), Modifier.weight(1f), color = MaterialTheme.colorScheme.error)
                    TextButton(onClick = RefreshSessions(vm)) { Text(l10n("重试", "Retry")) }
                }
            }
            Box(Modifier.weight(1f)) {
                if (state.loaded && shown.isEmpty()) {
                    Text(
                        l10n("还没有会话。", "No sessions yet."),
                        Modifier.padding(16.dp),
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                    )
                }
                GroupedSessionsList(
                    sessions = shown,
                    isPinned = isPinned,
                    runtimeFor = runtimeFor,
                    unreadTokens = unread,
                    draftTokens = drafts,
                    unsentTokens = unsent,
                    defaultProjectPath = projects.defaultCwd,
                    selectedSession = selected?.sessionId,
                    selectedDevice = selected?.deviceId,
                    selectedProfile = selected?.profile,
                    listState = listState,
                    // A chat whose creation is still pending has nothing to open yet: offer its recovery.
                    onOpen = { session ->
                        if (vm.isPendingLocalCreation(session)) pendingCreation.value = session
                        else OpenExistingChat(onOpen, session)()
                    },
                    onMoveToProject = { session ->
                        SelectMoveTarget(session, moveTarget)()
                        vm.openProjects()
                    },
                    onTogglePin = { TogglePinAction(vm, it)() },
                    onRename = { session, title -> renameSession(vm, session, title) },
                    onArchive = { archiveSession(vm, it) },
                    onDelete = { deleteSession(vm, it) },
                    onRefreshMutation = RefreshSessions(vm),
                )
                if (needsYouPill.intValue > 0) {
                    SmallFloatingActionButton(
                        onClick = { scope.launch { scrollSessionsToTop(listState) } },
                        modifier = Modifier.align(Alignment.TopCenter).padding(top = 8.dp),
                    ) {
                        Text(l10n("${needsYouPill.intValue} 个需要你处理", "${needsYouPill.intValue} need you"), Modifier.padding(horizontal = 12.dp))
                    }
                }
            }
        }
    }

    moveTarget.value?.let { session ->
        ProjectPickerSheet(
            session = session,
            projects = projects.tree.map { it.project },
            onPick = { project ->
                vm.moveToProject(session, project.id)
                moveTarget.value = null
            },
            onDismiss = { moveTarget.value = null },
        )
    }
    pendingCreation.value?.let { local -> PendingCreationDialog(vm, local, pendingCreation, onOpen) }
    mutationError?.let { error ->
        SessionArchiveErrorDialog(
            error = error,
            onDismiss = vm::clearMutationError,
            onRefresh = {
                vm.clearMutationError()
                vm.refresh()
            },
        )
    }
}

/**
 * The recovery of a chat whose first send did not create it: retry the creation (which opens the
 * new chat), or leave it for later. The unsent message is shown as the store holds it.
 */
@Composable
private fun PendingCreationDialog(
    vm: SessionsViewModel,
    local: Session,
    pendingCreation: MutableState<Session?>,
    onOpen: (ChatLaunch) -> Unit,
) {
    val context = LocalContext.current
    val language = LocalAppLanguage.current
    val scope = rememberCoroutineScope()
    val recoveryOpen = remember(local.id) { mutableStateOf(true) }
    val record = remember(local.id) { mutableStateOf<UnsentRecord?>(null) }
    val retrying = remember(local.id) { mutableStateOf(false) }
    val recoveryScope = remember(local.id) { vm.roleFilterScope() }
    LaunchedEffect(local.id) { record.value = vm.pendingCreation(local) }
    DisposableEffect(local.id) { RecoveryDisposable(recoveryOpen) }
    AlertDialog(
        onDismissRequest = { if (!retrying.value) pendingCreation.value = null },
        title = { Text(l10n("会话尚未创建", "Chat not created yet")) },
        text = { Text(record.value?.text?.takeIf { it.isNotBlank() } ?: local.title) },
        confirmButton = {
            TextButton(
                enabled = !retrying.value,
                onClick = {
                    retrying.value = true
                    val retry = SessionsRecoveryRetryLambda(
                        vm, local, recoveryScope, onOpen, context, language, recoveryOpen, pendingCreation, record, retrying,
                    )
                    scope.launch { retry() }
                },
            ) { Text(l10n("重试", "Retry")) }
        },
        dismissButton = {
            TextButton(enabled = !retrying.value, onClick = { pendingCreation.value = null }) { Text(l10n("稍后", "Later")) }
        },
    )
}

/** The dot of a session whose finished run the user has not read yet. */
@Composable
fun UnreadIndicator() {
    val label = l10n("未读", "Unread")
    Box(
        Modifier
            .size(8.dp)
            .background(MaterialTheme.colorScheme.primary, CircleShape)
            .semantics { contentDescription = label },
    )
}

/** Which of a row's confirm dialogs is open. */
private enum class RowDialog { RENAME, ARCHIVE, DELETE }

/**
 * One session's row: the unread dot, the title, the subline, and the overflow menu whose rename,
 * archive and delete confirm in a dialog that shows the action's progress and error.
 */
@Composable
internal fun SessionListItem(
    session: Session,
    selectedSession: String?,
    selectedDevice: String?,
    selectedProfile: String?,
    isPinned: (Session) -> Boolean,
    runtimeFor: (Session) -> SessionRuntime?,
    unreadTokens: Set<String>,
    draftTokens: Set<String>,
    unsentTokens: Set<String>,
    defaultProjectPath: String?,
    onMoveToProject: (Session) -> Unit,
    onOpen: (Session) -> Unit,
    onTogglePin: (Session) -> Unit,
    onRename: suspend (Session, String) -> AppError?,
    onArchive: suspend (Session) -> AppError?,
    onDelete: suspend (Session) -> AppError?,
    onRefreshMutation: () -> Unit,
) {
    val token = PinStore.token(session.profile, session.id, session.deviceId)
    val selected = session.id == selectedSession && session.deviceId == selectedDevice &&
        (session.profile ?: "default") == (selectedProfile ?: "default")
    val pinned = isPinned(session)
    var menu by remember { mutableStateOf(false) }
    var dialog by remember { mutableStateOf<RowDialog?>(null) }
    val untitled = l10n("未命名会话", "Untitled session")
    Row(
        Modifier
            .fillMaxWidth()
            .background(if (selected) MaterialTheme.colorScheme.secondaryContainer else MaterialTheme.colorScheme.surface)
            .clickable { onOpen(session) }
            .padding(start = 16.dp, top = 8.dp, bottom = 8.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        if (token in unreadTokens) {
            UnreadIndicator()
            Spacer(Modifier.width(8.dp))
        }
        Column(Modifier.weight(1f)) {
            Text(
                session.title.ifBlank { untitled },
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
                style = MaterialTheme.typography.bodyLarge,
            )
            SessionSubline(session, defaultProjectPath = defaultProjectPath, pinned = pinned, hasDraft = token in draftTokens)
            if (token in unsentTokens || session.pendingLocalCreation) {
                Text(l10n("未发送", "Not sent"), color = MaterialTheme.colorScheme.error, style = MaterialTheme.typography.labelSmall)
            }
            runtimeFor(session)?.toolName?.let { Text(it, style = MaterialTheme.typography.labelSmall) }
        }
        Box {
            IconButton(onClick = { menu = true }) { Icon(Icons.Rounded.MoreVert, l10n("更多", "More")) }
            DropdownMenu(expanded = menu, onDismissRequest = { menu = false }) {
                DropdownMenuItem(text = { Text(l10n("打开", "Open")) }, onClick = { menu = false; MenuOpenExisting(onOpen, session)() })
                DropdownMenuItem(text = { Text(l10n("重命名", "Rename")) }, onClick = { menu = false; dialog = RowDialog.RENAME })
                DropdownMenuItem(
                    text = { Text(if (pinned) l10n("取消置顶", "Unpin") else l10n("置顶", "Pin")) },
                    onClick = { menu = false; onTogglePin(session) },
                )
                DropdownMenuItem(text = { Text(l10n("移到项目", "Move to project")) }, onClick = { menu = false; onMoveToProject(session) })
                DropdownMenuItem(text = { Text(l10n("归档", "Archive")) }, onClick = { menu = false; dialog = RowDialog.ARCHIVE })
                DropdownMenuItem(text = { Text(l10n("删除", "Delete")) }, onClick = { menu = false; dialog = RowDialog.DELETE })
            }
        }
    }
    when (dialog) {
        RowDialog.RENAME -> RenameDialog(session, onRename, onRefreshMutation) { dialog = null }
        RowDialog.ARCHIVE -> ConfirmDialog(
            session,
            title = l10n("归档会话", "Archive session"),
            action = l10n("归档", "Archive"),
            pendingLabel = l10n("正在归档…", "Archiving…"),
            destructive = false,
            run = onArchive,
            onRefresh = onRefreshMutation,
        ) { dialog = null }
        RowDialog.DELETE -> ConfirmDialog(
            session,
            title = l10n("删除会话", "Delete session"),
            action = l10n("删除", "Delete"),
            pendingLabel = l10n("正在删除…", "Deleting…"),
            destructive = true,
            run = onDelete,
            onRefresh = onRefreshMutation,
        ) { dialog = null }
        null -> Unit
    }
}

@Composable
private fun RenameDialog(
    session: Session,
    onRename: suspend (Session, String) -> AppError?,
    onRefresh: () -> Unit,
    onClose: () -> Unit,
) {
    val feedback = rememberSessionActionFeedback(session.id)
    val title: MutableState<String> = remember(session.id) { mutableStateOf(session.title) }
    val confirm = remember(session, onRename) { SessionRowRenameLambda({ onRename(session, it) }, title) }
    SessionActionDialog(
        feedback = feedback,
        title = l10n("重命名会话", "Rename session"),
        action = l10n("保存", "Save"),
        pendingLabel = l10n("正在保存…", "Saving…"),
        onDismiss = onClose,
        onConfirm = { feedback.run({ confirm() }, onClose) },
        onRefresh = onRefresh,
        enabled = title.value.isNotBlank(),
    ) {
        OutlinedTextField(title.value, { title.value = it }, singleLine = true, label = { Text(l10n("标题", "Title")) })
    }
}

@Composable
private fun ConfirmDialog(
    session: Session,
    title: String,
    action: String,
    pendingLabel: String,
    destructive: Boolean,
    run: suspend (Session) -> AppError?,
    onRefresh: () -> Unit,
    onClose: () -> Unit,
) {
    val feedback = rememberSessionActionFeedback(session.id)
    val untitled = l10n("未命名会话", "Untitled session")
    SessionActionDialog(
        feedback = feedback,
        title = title,
        action = action,
        pendingLabel = pendingLabel,
        onDismiss = onClose,
        onConfirm = { feedback.run({ run(session) }, onClose) },
        onRefresh = onRefresh,
        destructive = destructive,
    ) {
        Text(session.title.ifBlank { untitled })
    }
}

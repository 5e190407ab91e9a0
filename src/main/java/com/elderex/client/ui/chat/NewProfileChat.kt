/*
 * Shows the flow for starting a new chat with a chosen profile, either as a lone role picker for a
 * share destination or as a full-screen window that hosts a draft ChatScreen. The visible profile
 * names, the saved selection and a one-shot submitted flag decide what is shown and whether
 * onCreate may fire. A private ViewModelStore, cleared when the composable leaves composition,
 * gives the draft chat its own ChatViewModel instead of sharing the caller's. onCreate receives
 * the profile name, plus the first turn in the window path or null in the share path.
 */
package com.elderex.client.ui.chat

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Icon
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import androidx.hilt.lifecycle.viewmodel.compose.hiltViewModel
import androidx.lifecycle.HasDefaultViewModelProviderFactory
import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.ViewModelStoreOwner
import androidx.lifecycle.viewmodel.compose.LocalViewModelStoreOwner
import com.elderex.client.data.network.ConnectionState
import com.elderex.client.data.network.ProfileDto
import com.elderex.client.ui.components.LocalHiddenProfiles
import com.elderex.client.ui.components.RolePickerSheet
import com.elderex.client.ui.localization.l10n
import java.util.UUID

@Composable
fun NewProfileChat(
    profiles: List<ProfileDto>,
    connection: ConnectionState,
    busy: Boolean,
    onClose: () -> Unit,
    shareDestination: Boolean = false,
    // 仅当 initialProjectProfile 与当前选中角色一致时才把 initialCwd 传给 ChatScreen。
    initialCwd: String? = null,
    initialProjectProfile: String? = null,
    onCreate: (String, FirstTurn?) -> Unit
) {
    val hidden = LocalHiddenProfiles.current
    // Default profiles collapse to "default" before de-duplicating and filtering out hidden names,
    // e.g. [default "A", "B", "B"] with "B" hidden gives ["default"].
    val names = profiles.map { if (it.isDefault) "default" else it.name }.distinct().filterNot { it in hidden }
    var selection by rememberSaveable { mutableStateOf("default") }
    // 当前 selection 不在 names（例如已被隐藏的角色）→ current=null，回退到"请先选择角色"。
    val current = if (selection in names) selection else null
    // 分享入口一进来就弹出角色选择；手动新建入口点按钮才弹。
    var picking by remember { mutableStateOf(shareDestination) }
    // 防止重复提交：busy 结束前只允许建一次。
    var submitted by remember { mutableStateOf(false) }
    // When busy turns false, submitted is cleared so another create can be attempted; while busy
    // stays true, later taps are ignored.
    LaunchedEffect(busy) { if (!busy) submitted = false }
    // 未定真实 id 前用一次性本地草稿 id。
    val draftId = rememberSaveable { "draft-${UUID.randomUUID()}" }

    // 新建窗口独立一个 ViewModelStore：ChatScreen 的 hiltViewModel 在此 owner 下创建，离开组合时清理。
    val store = remember { ViewModelStore() }
    // Clearing the store on dispose clears every ViewModel created under it, so the draft chat's
    // state is dropped when the window goes away.
    DisposableEffect(store) { onDispose { store.clear() } }
    val base = checkNotNull(LocalViewModelStoreOwner.current)
    // The ambient owner must implement HasDefaultViewModelProviderFactory, otherwise this cast
    // throws.
    val parent = base as HasDefaultViewModelProviderFactory
    // The owner reuses the parent's factory and creation extras so hiltViewModel can still build
    // Hilt ViewModels, but stores them in the private store.
    val storeOwner = remember(store, parent) {
        object : ViewModelStoreOwner, HasDefaultViewModelProviderFactory {
            override val viewModelStore = store
            override val defaultViewModelProviderFactory = parent.defaultViewModelProviderFactory
            override val defaultViewModelCreationExtras = parent.defaultViewModelCreationExtras
        }
    }

    // In the share path picking starts true and is never reset, so the sheet stays up until
    // onSelect creates the chat or dismissal calls onClose.
    if (shareDestination) {
        // 分享入口：选中角色即建会话。
        if (picking) {
            RolePickerSheet(
                profiles = names,
                title = l10n("切换角色", "Switch role"),
                selectedRows = setOfNotNull(current),
                onSelect = { if (!busy && !submitted) { submitted = true; onCreate(it, null) } },
                onDismiss = onClose
            )
        }
        // Returning here means the window and the private ViewModel owner are never composed for
        // share destinations.
        return
    }

    // 手动新建入口：在全屏窗口里先选角色，发出首条消息时才建会话。
    NewChatWindow(onDismiss = onClose) {
        CompositionLocalProvider(LocalViewModelStoreOwner provides storeOwner) {
            // Resolved against storeOwner provided above, so this ChatViewModel belongs to the
            // draft store.
            val vm: ChatViewModel = hiltViewModel()
            if (current != null) ChatScreen(
                chatId = draftId,
                profile = current,
                isNewChat = true,
                vm = vm,
                onBack = onClose,
                isActive = true,
                initialCwd = if (current == initialProjectProfile) initialCwd else null,
                sharedNewChatBusy = busy,
                onSend = { turn ->
                    if (!busy && !submitted) {
                        // submitted is set before calling onCreate, so a second send during the
                        // same busy period is dropped.
                        submitted = true
                        onCreate(current, turn)
                    }
                },
                headerControl = {
                    TextButton(onClick = { picking = true }, enabled = !busy && !submitted) { Text(l10n("切换角色", "Switch role")) }
                }
            )
            else {
                // 尚未选中可用角色：只给出选择角色与关闭两个入口。
                Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
                    // Disabled when every profile is hidden, since the picker would have nothing
                    // to offer.
                    TextButton(onClick = { picking = true }, enabled = names.isNotEmpty()) { Text(l10n("请先选择角色", "Choose role first")) }
                    TextButton(onClick = onClose) { Icon(Icons.Default.Close, contentDescription = l10n("关闭", "Close")) }
                }
            }
        }

        if (picking) {
            // Here selecting only changes the profile and closes the sheet; the chat is created
            // later by onSend.
            RolePickerSheet(
                profiles = names,
                title = l10n("切换角色", "Switch role"),
                selectedRows = setOfNotNull(current),
                onSelect = { if (!busy) { selection = it; picking = false } },
                onDismiss = { picking = false }
            )
        }
    }
}

// 全屏 dialog 承载新建聊天界面。
@Composable
fun NewChatWindow(
    onDismiss: () -> Unit,
    content: @Composable () -> Unit
) {
    // Dismissing the dialog calls onDismiss, which is onClose in NewProfileChat.
    Dialog(
        onDismissRequest = onDismiss,
        properties = DialogProperties(usePlatformDefaultWidth = false, decorFitsSystemWindows = false) // 不用平台默认宽度、不适配系统栏，Surface 才能铺满全屏。
    ) {
        Surface(Modifier.fillMaxSize(), content = content)
    }
}

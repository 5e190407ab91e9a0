package com.elderex.client.ui.chat

import android.content.Intent
import android.net.Uri
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.platform.LocalContext

/**
 * The chat's host of its replies' inline previews: a preview reads its file's text from the gateway
 * through this chat's device and resolves a relative path against the session's working directory;
 * it opens and shares the file as the chat's file cards do ([files]), and goes full screen through
 * the chat ([onOpenFullscreen]).
 */
@Composable
internal fun rememberInlinePreviewHost(
    vm: ChatViewModel,
    files: ChatFileActions,
    onOpenFullscreen: (String) -> Unit,
): InlinePreviewHost {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    val latestFullscreen = rememberUpdatedState(onOpenFullscreen)
    return remember(vm, files, scope) {
        InlinePreviewHost(
            scope = scope,
            fetch = { path -> vm.fileRepository.previewText(path, vm.currentDeviceId.orEmpty()) },
            cwd = { vm.workspace.value?.cwd.orEmpty() },
            open = { files.open(it) },
            share = { files.share(it) },
            openFullscreen = { latestFullscreen.value(it) },
            // A link the page's reader taps leaves the app; with no browser nothing happens.
            openLink = { url ->
                runCatching { context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)) }
            },
        )
    }
}

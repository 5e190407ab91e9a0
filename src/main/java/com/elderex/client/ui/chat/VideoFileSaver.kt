/*
 * Keeps a conversation's selected video file across saved state. A ChatFile is flattened to a
 * seven-item list, with an empty list meaning no file, and rebuilt by position and enum name.
 * rememberVideoFile keys this value per workspace.
 */
package com.elderex.client.ui.chat

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.Saver

import com.elderex.client.domain.ChatFile
import com.elderex.client.domain.FileTransferState
import com.elderex.client.ui.workspace.rememberConversationValue

/**
 * Indices must match between save and restore. For example, values[6] holds state.name, which
 * FileTransferState.valueOf turns back into the enum.
 */
val VideoFileSaver: Saver<ChatFile?, List<Any?>> = Saver(
    save = { file -> if (file == null) emptyList() else listOf(
        file.id, file.name, file.mimeType, file.sizeBytes,
        file.localPath, file.remotePath, file.state.name
    ) },
    restore = { values -> if (values.isEmpty()) null else ChatFile(
        values[0] as String, values[1] as String, values[2] as String?,
        values[3] as Long?, values[4] as String?,
        values[5] as String?, FileTransferState.valueOf(values[6] as String)
    ) }
)

/**
 * Unwraps the MutableState on save and wraps the restored file in a new mutableStateOf on restore.
 */
private val VideoSelectionSaver: Saver<MutableState<ChatFile?>, List<Any?>> =
    Saver(
        save = { state -> with(VideoFileSaver) { save(state.value) } },
        restore = { mutableStateOf(VideoFileSaver.restore(it)) },
    )

@Composable
fun rememberVideoFile(workspace: String): MutableState<ChatFile?> =
    rememberConversationValue(
        name = "video:$workspace",
        saver = VideoSelectionSaver,
    ) { mutableStateOf(null) }

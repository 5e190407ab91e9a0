/*
 * Draws one screen of video notes, picked by state.screen, and keeps no state of its own beyond
 * the scroll position: each tap only calls a lambda in actions, and the next state decides what
 * shows. Buttons are enabled in layers. idle requires a loaded document, no commit running and no
 * lock. mark adds canMark and a positive duration. A few buttons add their own condition on top.
 * An error, when present, sits above whichever screen is open.
 */
package com.elderex.client.ui.chat

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp
import com.elderex.client.data.video.parseVideoNoteTime
import com.elderex.client.ui.localization.LocalAppLanguage
import com.elderex.client.ui.localization.localized
import com.elderex.client.ui.localization.localizedMessage

/**
 * The notes editor beside the video, one screen of [VideoFeedbackScreen] at a time: the marking
 * tools, an open range selection, the note editor, the notes list with its export, the parked drafts,
 * and the retime screens of a draft whose time could not be read. Every button sends one of
 * [actions]; marking needs [canMark] and a loaded model, and [locked] (an export in flight) holds
 * the buttons that would change the document.
 */
@Composable
internal fun VideoFeedbackPanel(
    state: VideoFeedbackState,
    duration: Long,
    playerPosition: Long,
    canMark: Boolean,
    actions: VideoFeedbackActions,
    locked: Boolean,
    modifier: Modifier = Modifier,
) {
    val language = LocalAppLanguage.current
    // Every Action that omits enabled takes this value, so navigation buttons such as Back, Later
    // or Edit are also disabled while loading, committing or locked.
    val idle = state.loaded && !state.committing && !locked
    // A zero or negative duration disables every marking button, including the ones on the retime
    // screens.
    val mark = idle && canMark && duration > 0
    // Local helper so every button gets a 48dp minimum touch height and the tag "video-notes-"
    // plus tag, for example "video-notes-point". The label is picked between zh and en by the app
    // language.
    @Composable
    fun Action(zh: String, en: String, tag: String, enabled: Boolean = idle, onClick: () -> Unit) =
        TextButton(onClick, Modifier.heightIn(min = 48.dp).testTag("video-notes-$tag"), enabled = enabled) { Text(localized(language, zh, en)) }
    Surface(modifier.testTag("video-feedback-panel")) {
        // The column scrolls so a long notes list or many drafts still fit inside the panel.
        Column(Modifier.verticalScroll(rememberScrollState()).padding(horizontal = 16.dp, vertical = 8.dp), verticalArrangement = Arrangement.spacedBy(4.dp)) {
            // Retry checks only that no commit is running, so it stays usable while the document
            // is locked or not yet loaded.
            state.error?.let {
                Text(it.localizedMessage(language), color = MaterialTheme.colorScheme.error, style = MaterialTheme.typography.bodySmall)
                Action("重试", "Retry", "retry", enabled = !state.committing, onClick = actions.retry)
            }
            // Only the EDITOR branch reads this.
            val draft = state.document.draft
            when (state.screen) {
                VideoFeedbackScreen.TOOLS -> FlowRow(horizontalArrangement = Arrangement.spacedBy(4.dp)) {
                    Action("标记此刻", "Mark this moment", "point", mark, actions.point)
                    Action("标记片段起点", "Mark range start", "start", mark, actions.start)
                    // The Drafts button appears only when at least one draft is parked, and its
                    // label carries the count.
                    if (state.document.allDrafts.isNotEmpty()) Action("草稿 (${state.document.allDrafts.size})", "Drafts (${state.document.allDrafts.size})", "drafts", onClick = actions.drafts)
                    Action("批注列表 (${state.document.notes.size})", "Notes (${state.document.notes.size})", "list", onClick = actions.list)
                    Action("返回视频", "Back to video", "video", onClick = actions.returnToVideo)
                }
                VideoFeedbackScreen.SELECTING -> {
                    // A missing selection start reads as 0 here.
                    Text(localized(language, "片段起点 ", "Range from ") + videoTime(state.selectionStart ?: 0L) + " → " + videoTime(playerPosition))
                    FlowRow(horizontalArrangement = Arrangement.spacedBy(4.dp)) {
                        // End is enabled only once the playhead is past the start. For example, a
                        // start of 5000 ms with the position at 5000 leaves it off, while 5001
                        // turns it on. A null start compares as Long.MAX_VALUE, which no position
                        // exceeds.
                        Action("标记片段终点", "Mark range end", "end", mark && playerPosition > (state.selectionStart ?: Long.MAX_VALUE), actions.end)
                        Action("取消选择", "Cancel selection", "cancel-selection", onClick = actions.cancelSelection)
                    }
                }
                // With no draft, the editor screen shows nothing below any error.
                VideoFeedbackScreen.EDITOR -> if (draft != null) {
                    // A start that cannot be parsed shows as 0. End is parsed only for a range, so
                    // a point note passes null.
                    Text(
                        referenceTime(parseVideoNoteTime(draft.start) ?: 0L, if (draft.range) parseVideoNoteTime(draft.end) else null),
                        style = MaterialTheme.typography.labelMedium,
                    )
                    // The field shows draft.text from state, so typed text appears only after
                    // actions.text updates that state. Only a running commit disables the field,
                    // not a lock.
                    OutlinedTextField(
                        draft.text,
                        actions.text,
                        Modifier.fillMaxWidth().testTag("video-note-text"),
                        enabled = !state.committing,
                        placeholder = { Text(localized(language, "写下修改意见", "Describe the change")) },
                    )
                    FlowRow(horizontalArrangement = Arrangement.spacedBy(4.dp)) {
                        // Saving needs idle and non-blank text, so text made only of spaces cannot
                        // be saved.
                        Action("保存批注", "Save note", "commit", idle && draft.text.isNotBlank(), actions.commit)
                        Action("稍后再写", "Later", "later", onClick = actions.later)
                        Action("放弃", "Discard", "cancel", onClick = actions.cancel)
                    }
                }
                VideoFeedbackScreen.LIST -> {
                    // Notes are sorted by start time and then by id, so notes at the same moment
                    // always keep one order whatever their order in the document.
                    state.document.notes.sortedWith(compareBy({ it.startMs }, { it.id })).forEach { note ->
                        Column(Modifier.fillMaxWidth().testTag("video-note:${note.id}")) {
                            // Tapping the time seeks the player to the note's start. For a range,
                            // that is the range's beginning.
                            Text(
                                referenceTime(note.startMs, note.endMs),
                                Modifier.heightIn(min = 32.dp).clickable { actions.seek(note.startMs) },
                                style = MaterialTheme.typography.labelMedium,
                            )
                            Text(note.text, style = MaterialTheme.typography.bodyMedium)
                            FlowRow {
                                Action("编辑", "Edit", "edit", onClick = { actions.editNote(note.id) })
                                Action("删除", "Delete", "delete", onClick = { actions.delete(note.id) })
                            }
                        }
                    }
                    FlowRow(horizontalArrangement = Arrangement.spacedBy(4.dp)) {
                        // Saving and attaching both need idle and at least one note.
                        Action("保存为文件", "Save as file", "save", idle && state.document.notes.isNotEmpty(), actions.saveFile)
                        Action("发到会话", "Attach to chat", "attach", idle && state.document.notes.isNotEmpty(), actions.attach)
                        Action("继续标记", "Keep marking", "continue", onClick = actions.continueMarking)
                        Action("返回视频", "Back to video", "video", onClick = actions.returnToVideo)
                    }
                }
                VideoFeedbackScreen.DRAFTS -> {
                    // Drafts are listed in document order, with their raw start and end strings,
                    // unlike the editor, which parses them.
                    state.document.allDrafts.forEach { item ->
                        Text(item.start + (if (item.range) " – " + item.end else "") + "  " + item.text, maxLines = 2)
                        FlowRow {
                            // Drafts are addressed by draftKey, not by list position.
                            Action("继续", "Resume", "resume", onClick = { actions.resumeDraft(item.draftKey) })
                            Action("删除草稿", "Discard draft", "discard", onClick = { actions.discardDraft(item.draftKey) })
                        }
                    }
                    Action("返回", "Back", "back", onClick = actions.back)
                }
                // Both retime screens share one layout. Only the marking button differs: a point
                // draft marks a moment again, and a range draft restarts its range.
                VideoFeedbackScreen.RETIME_POINT, VideoFeedbackScreen.RETIME_RANGE -> {
                    Text(localized(language, "草稿的时间无法读取，请在当前位置重新标记", "The draft's time can't be read; mark it again at the playhead"))
                    FlowRow {
                        if (state.screen == VideoFeedbackScreen.RETIME_POINT) Action("标记此刻", "Mark this moment", "point", mark, actions.point)
                        else Action("标记片段起点", "Mark range start", "start", mark, actions.start)
                        Action("返回", "Back", "back", onClick = actions.back)
                    }
                }
            }
        }
    }
}

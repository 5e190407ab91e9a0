/*
 * Turns each conversation refresh outcome from the chat view model into a viewport action and a
 * short localized toast. When the transcript may have changed (changed content or an ended run),
 * it waits one frame and then asks the viewport controller to restore the held anchor. For the
 * other outcomes it releases the anchor without restoring it. The collector handles events in the
 * order the flow emits them.
 */
package com.elderex.client.ui.chat

import android.content.Context
import android.widget.Toast
import androidx.compose.runtime.withFrameNanos
import com.elderex.client.ui.localization.AppLanguage
import com.elderex.client.ui.localization.localized
import kotlinx.coroutines.flow.FlowCollector

internal class ConversationRefreshCollector(
    private val viewportController: ChatViewportController,
    private val context: Context,
    private val language: AppLanguage,
    private val vm: ChatViewModel,
) : FlowCollector<ChatViewModel.ConversationRefreshEvent> {
    override suspend fun emit(value: ChatViewModel.ConversationRefreshEvent) {
        when (value) {
            ChatViewModel.ConversationRefreshEvent.SUCCEEDED_CHANGED -> {
                // Suspends until the next frame so the restore runs after the refreshed content
                // has had a frame to compose, not against the layout from before the refresh.
                withFrameNanos { Unit }
                viewportController.requestHeldRestore()
                Toast.makeText(
                    context,
                    localized(language, "当前对话已刷新", "Conversation refreshed"),
                    Toast.LENGTH_SHORT,
                ).show()
            }

            ChatViewModel.ConversationRefreshEvent.SUCCEEDED_UNCHANGED -> {
                // Nothing changed, so the held anchor is dropped rather than restored.
                viewportController.releaseHeldAnchor()
                Toast.makeText(
                    context,
                    localized(language, "当前对话已刷新", "Conversation refreshed"),
                    Toast.LENGTH_SHORT,
                ).show()
            }

            ChatViewModel.ConversationRefreshEvent.STILL_RUNNING -> {
                viewportController.releaseHeldAnchor()
                // The suffix appears only when the view model holds a confirmed elapsed time. For
                // example, a null value gives an empty suffix and the toast reads just "Synced ·
                // still running". The flag passed to formatElapsedTime is true only for ZH.
                val elapsedSuffix =
                    vm.lastConfirmedRunElapsedMs.value?.let {
                        " · ${localized(language, "已运行 ", "running for ")}${formatElapsedTime(it, language == AppLanguage.ZH)}"
                    }.orEmpty()
                Toast.makeText(
                    context,
                    localized(language, "已同步 · 仍在运行", "Synced · still running") + elapsedSuffix,
                    Toast.LENGTH_SHORT,
                ).show()
            }

            ChatViewModel.ConversationRefreshEvent.RUN_ENDED -> {
                // Same one-frame wait as the changed case, because an ended run can also alter the
                // transcript before the restore.
                withFrameNanos { Unit }
                viewportController.requestHeldRestore()
                Toast.makeText(
                    context,
                    localized(language, "已同步 · 运行已结束", "Synced · the run had finished"),
                    Toast.LENGTH_SHORT,
                ).show()
            }

            // The on-screen content is kept on failure, so the anchor is only released and the
            // toast carries the HR-SYNC-001 code.
            ChatViewModel.ConversationRefreshEvent.FAILED -> {
                viewportController.releaseHeldAnchor()
                Toast.makeText(
                    context,
                    localized(
                        language,
                        "刷新失败，当前内容已保留（HR-SYNC-001）",
                        "Refresh failed; current content was kept (HR-SYNC-001)",
                    ),
                    Toast.LENGTH_SHORT,
                ).show()
            }
        }
    }
}

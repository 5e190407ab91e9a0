/*
 * Runs one model switch for a chat view model and applies the outcome to the model sheet and the
 * current selection. Without a session manager the switch goes straight to the chat. With one, it
 * waits for any active send, then runs the attempt under a transport owner that hands out the
 * route only while the switch is still current. A stale outcome never changes the selection, and
 * it resets the sheet only if the sheet still shows this sessionKey as pending.
 */
package com.elderex.client.ui.chat

import com.elderex.client.data.auth.AccountRoutingContext
import com.elderex.client.data.auth.AccountSessionManager
import com.elderex.client.data.diagnostics.DebugLog
import com.elderex.client.data.network.SendTransportOwner
import com.elderex.client.data.progress.SessionRuntimeKey
import com.elderex.client.data.repository.ModelSwitchResult
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.withContext

internal suspend fun CoroutineScope.runModelSwitch(
    manager: AccountSessionManager?,
    model: ChatViewModel,
    provider: String,
    modelName: String,
    confirmed: Boolean,
    key: SessionRuntimeKey?,
    route: AccountRoutingContext?,
    modelRevision: Long,
    routeEpoch: Long?,
    sessionKey: String,
    startedAt: Long,
    restoreDefault: Boolean,
    onDone: () -> Unit,
) {
    runCatching {
        // A failed check throws IllegalStateException, which runCatching turns into the onFailure
        // path below rather than a crash.
        check(ChatViewModel.switchModelStillCurrent(model, modelRevision, key, manager, route, routeEpoch))
        if (manager == null) model.chat.switchSessionModel(model.sessionId, provider, modelName, confirmed) else {
            // In account mode the key and route must both exist, share one device, and route to
            // the account that sends are bound to.
            check(key != null && route != null && key.deviceId == route.deviceId && route.accountId == model.boundSendAccountId)
            model.runtimeStore.activeSend(key)?.join()
            // The generation is captured after the join, so a reconnect during the attempt makes
            // the owner lambda return null instead of the route.
            val generation = model.chat.connectionGeneration
            withContext(SendTransportOwner(route) {
                route.takeIf {
                    ChatViewModel.switchModelStillCurrent(model, modelRevision, key, manager, route, routeEpoch) &&
                        model.chat.connectionGeneration == generation
                }
            }) { model.switchModelAttempt(key, provider, modelName, confirmed, generation, modelRevision, manager, route, routeEpoch) }
        }
    }.onFailure { err ->
        if (err is CancellationException) throw err
        // The check is repeated here because a failure caused by a superseded switch should clear
        // its own pending sheet, not show an error.
        if (!ChatViewModel.switchModelStillCurrent(model, modelRevision, key, manager, route, routeEpoch)) {
            if (model.modelScopeRevision == modelRevision && model._modelSheet.value.pendingKey == sessionKey) model._modelSheet.value = ChatViewModel.ModelSheetUi()
        }
        else { DebugLog.log("model", "switch failed after ${(System.nanoTime() - startedAt) / 1_000_000}ms")
            model._modelSheet.value = model._modelSheet.value.copy(pendingKey = null, error = model.modelSwitchError(err, "model_session_switch")) }
    }.onSuccess { result ->
        if (!ChatViewModel.switchModelStillCurrent(model, modelRevision, key, manager, route, routeEpoch)) {
            if (model.modelScopeRevision == modelRevision && model._modelSheet.value.pendingKey == sessionKey) model._modelSheet.value = ChatViewModel.ModelSheetUi()
            return
        }
        // A null pending value stays null. A confirmed request that comes back as
        // ConfirmationRequired keeps the pending model and provider.
        if (confirmed && result !is ModelSwitchResult.ConfirmationRequired) {
            val pending = model.pendingFirstTurnSettings
            // Clear two of the pending first-turn settings once a confirmed switch went through.
            model.pendingFirstTurnSettings = pending?.copy(model = null, provider = null)
        }
        when (result) {
            is ModelSwitchResult.Applied -> {
                model._currentModel.value = result.model
                model._currentProvider.value = provider
                // Restoring the default is recorded as no explicit session override.
                model._explicitSessionOverride.value = !restoreDefault
                model._modelSheet.value = ChatViewModel.ModelSheetUi(
                    notice = if (result.warning != null) ChatViewModel.ModelSheetNotice.WARNING else null
                )
                // The preset follows result.model, which may differ from the requested modelName.
                model.applyReasoningPresetFor(provider, result.model)
                // Keep the sheet open only when there is a warning to show.
                if (result.warning == null) onDone()
                // Elapsed time is nanoseconds divided by 1_000_000, so 2_500_000_000 ns logs as
                // 2500ms.
                DebugLog.log("model", "switch applied in UI after ${(System.nanoTime() - startedAt) / 1_000_000}ms")
                // A recents failure is discarded, so the switch already applied to the UI stays in
                // place.
                runCatching { model.recentsStore.record(provider, result.model) }
            }
            ModelSwitchResult.Deferred -> {
                DebugLog.log("model", "switch deferred after ${(System.nanoTime() - startedAt) / 1_000_000}ms")
                // No selection change for a deferred switch.
                model._modelSheet.value = ChatViewModel.ModelSheetUi(
                    notice = ChatViewModel.ModelSheetNotice.DEFERRED
                )
            }
            // The requested modelName and restoreDefault are kept in the confirmation so the same
            // request can be repeated.
            ModelSwitchResult.ConfirmationRequired -> {
                DebugLog.log("model", "switch confirmation required after ${(System.nanoTime() - startedAt) / 1_000_000}ms")
                model._modelSheet.value = ChatViewModel.ModelSheetUi(
                    confirmation = ChatViewModel.ModelConfirmation(provider, modelName, restoreDefault)
                )
            }
        }
    }
}

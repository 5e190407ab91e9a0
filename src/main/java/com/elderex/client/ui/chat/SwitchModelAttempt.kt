/*
 * Switches a session's model over the gateway: it reuses a cached live handle or awaits a
 * recovered one, and retries once on gateway code 4001 if the request is still current.
 */
package com.elderex.client.ui.chat

import com.elderex.client.data.auth.AccountRoutingContext
import com.elderex.client.data.auth.AccountSessionManager
import com.elderex.client.data.network.GatewayRpcException
import com.elderex.client.data.progress.SessionRuntimeKey
import com.elderex.client.data.repository.ModelSwitchResult
import kotlinx.coroutines.withTimeoutOrNull

internal suspend fun ChatViewModel.switchModelAttempt(
    target: SessionRuntimeKey,
    provider: String,
    model: String,
    confirmed: Boolean,
    generation: Int,
    modelRevision: Long,
    account: AccountSessionManager,
    route: AccountRoutingContext,
    routeEpoch: Long?,
): ModelSwitchResult {
    val current = runtimeStore.runtimes.value[target]
    // The cached handle is kept only when modelHandleBinding pairs it with this generation; a
    // missing runtime, a missing handle or a mismatch falls through to waiting.
    val handle = current?.liveHandle?.takeIf { modelHandleBinding == (it to generation) }
        ?: run {
            // Waits at most 25 seconds; on timeout, error throws IllegalStateException.
            val binding = withTimeoutOrNull(25_000L) { awaitLiveHandle(target) }
                ?: error("model switch session recovery timed out")
            binding
        }
    return runCatching {
        chat.switchSessionModel(handle, provider, model, confirmed)
    }.getOrElse { error ->
        if (
            error !is GatewayRpcException ||
            error.code != 4001 ||
            !switchModelStillCurrent(modelRevision, target, account, route, routeEpoch)
        ) throw error
        // Retry once against a freshly recovered session handle.
        val recovered = withTimeoutOrNull(25_000L) { awaitLiveHandle(target) }
            ?: error("model switch session recovery timed out")
        // The retry is outside runCatching, so a second failure reaches the caller.
        chat.switchSessionModel(recovered, provider, model, confirmed)
    }
}

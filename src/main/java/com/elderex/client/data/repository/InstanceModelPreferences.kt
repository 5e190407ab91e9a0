/*
 * Keeps one desktop instance's favorite and hidden model preferences in a StateFlow, loading and
 * changing them over REST. refresh and set first bind to an owner key built from the session and
 * routing context. A new key replaces the whole state, and a result that arrives after the key
 * changed is dropped. Both calls hold one mutex, and the owner's access and display name are
 * fetched once per key. watchRoute must be collected for the state to follow session and route
 * changes between calls.
 */
package com.elderex.client.data.repository

import com.elderex.client.data.error.AppError
import com.elderex.client.data.error.AppErrorCode
import com.elderex.client.data.network.AccountApi
import com.elderex.client.data.network.HermesApiException
import com.elderex.client.data.network.HermesRestApi
import com.elderex.client.data.auth.AccountSessionManager
import java.util.concurrent.CancellationException
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

@Singleton
class InstanceModelPreferences @Inject constructor(
    private val rest: HermesRestApi,
    private val sessions: AccountSessionManager,
    private val api: AccountApi,
) {
    /**
     * Held for all of refresh and set, so their bind, fetch and publish steps never interleave.
     */
    private val lock = Mutex()
    private val mutable = MutableStateFlow(InstanceModelState())
    val state: StateFlow<InstanceModelState> = mutable.asStateFlow()
    /**
     * Owner key for which ownerLabel and ownerWritable were last fetched. These three survive
     * owner changes and are written only under the lock.
     */
    private var accessOwner: String? = null
    private var ownerLabel = "Hermes"
    private var ownerWritable = false

    // Owner key made of base URL, account, model sync generation and device, paired with the device id.
    private fun route(): Pair<String, String>? {
        val session = sessions.session.value ?: return null
        val context = sessions.transportRoutingContext() ?: return null
        val deviceId = context.deviceId ?: return null
        return (session.baseUrl + "#" + session.accountId + "#" + session.modelSyncGeneration + "#" + deviceId) to deviceId
    }

    /**
     * With no route, publishes a "legacy" state and returns null. A key that differs from the
     * current owner drops the snapshot, errors and showHidden for a fresh state, and an unchanged
     * key leaves the state as it is.
     */
    private fun bind(): Pair<String, String>? {
        val next = route();
        if (next == null) { mutable.value = InstanceModelState(status = "legacy"); return null }
        if (mutable.value.owner != next.first) mutable.value = InstanceModelState(owner = next.first)
        return next
    }

    /**
     * Suspends for as long as the flows emit. The route() value built inside combine is discarded,
     * because bind computes it again.
     */
    suspend fun watchRoute() {
        combine(sessions.session, sessions.transportRouteEpoch) { _, _ -> route() }.collect { bind() }
    }

    suspend fun refresh(): Unit = lock.withLock {
        val target = bind() ?: return
        try {
            val loaded = rest.instanceModelPreferences(target.second).validated()
            // Fetched only for a new key. If the lookup throws, accessOwner keeps its old value
            // and the next refresh retries. A device missing from the list counts as not writable
            // and is labelled "Hermes".
            if (accessOwner != target.first) {
                val connection = sessions.connection(target.second) ?: error("Device unavailable")
                val device = api.devices(connection.baseUrl, connection.bearer).items.firstOrNull { it.deviceId == target.second }
                ownerWritable = device?.access == "owner"; ownerLabel = device?.desktopDisplayName ?: "Hermes"; accessOwner = target.first
            }
            // Clears only an earlier load failure, so a conflict or read-only error stays visible.
            if (route() == target) mutable.value = mutable.value.copy(status = "ready", snapshot = loaded, instanceName = ownerLabel, readOnly = !ownerWritable, error = mutable.value.error?.takeIf { it.code != AppErrorCode.INSTANCE_MODELS_FAILED })
        } catch (e: CancellationException) { throw e } catch (e: Exception) {
            if (route() == target) {
                // A 404 or 405 gives "legacy" with no error, and any other failure gives "error".
                val legacy = e is HermesApiException && (e.code == 404 || e.code == 405)
                mutable.value = mutable.value.copy(status = if (legacy) "legacy" else "error", error = if (legacy) null else AppError(AppErrorCode.INSTANCE_MODELS_FAILED, true))
            }
        }
    }

    fun importFailed() { mutable.value = mutable.value.copy(error = AppError(AppErrorCode.INSTANCE_MODELS_FAILED, true)) }
    fun toggleShowHidden() { mutable.value = mutable.value.copy(showHidden = !mutable.value.showHidden) }

    /**
     * The default expectedOwner is read at the call, before the lock, so a caller still waiting
     * for the lock fails once the owner changes. The call returns false without a request when
     * there is no route or snapshot, when the owner does not match, or when the state is
     * read-only.
     */
    suspend fun set(provider: String?, model: String?, field: String, value: Boolean?, importing: Boolean = false, expectedOwner: String? = state.value.owner): Boolean = lock.withLock {
        require(field == "favorite" || field == "hidden")
        val target = bind() ?: return false
        val current = mutable.value
        val snapshot = current.snapshot ?: return false
        if (current.owner != expectedOwner || current.readOnly) return false
        val row = snapshot.rows.firstOrNull { it.provider == provider && it.model == model }
        // Revision sent for the server's check. Importing always sends "0", as does a missing row
        // or revision. For example, a favorite toggle on a row whose favoriteRevision is "3" sends
        // "3".
        val expected = when { importing -> "0"; field == "favorite" -> row?.favoriteRevision ?: "0"; else -> row?.hiddenRevision ?: "0" }
        mutable.value = current.copy(busy = true, error = null)
        try {
            val result = rest.setInstanceModelPreference(InstanceModelMutation(snapshot.instanceId, provider, model, field, expected, value), target.second).validated()
            // A mismatch throws, which the generic catch reports as INSTANCE_MODELS_FAILED.
            require(result.instanceId == snapshot.instanceId)
            if (route() != target) { bind(); return false }
            mutable.value = mutable.value.copy(status = "ready", snapshot = result, busy = false); return true
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            if (route() != target) { bind(); return false }
            // readOnly comes from this error alone, so any failure other than a 403 sets it to
            // false. Only the generic failure is built with true.
            val error = when { e is HermesApiException && e.code == 409 -> AppErrorCode.INSTANCE_MODELS_CONFLICT; e is HermesApiException && e.code == 403 -> AppErrorCode.INSTANCE_MODELS_READ_ONLY; else -> AppErrorCode.INSTANCE_MODELS_FAILED }
            mutable.value = mutable.value.copy(busy = false, readOnly = error == AppErrorCode.INSTANCE_MODELS_READ_ONLY, error = AppError(error, error == AppErrorCode.INSTANCE_MODELS_FAILED))
            // Reloads the snapshot so a retry sends current revisions. If the reload fails, the
            // write's error stays.
            try {
                val fresh = rest.instanceModelPreferences(target.second).validated(); if (route() == target) mutable.value = mutable.value.copy(snapshot = fresh)
            } catch (cancelled: CancellationException) { throw cancelled } catch (ignored: Exception) {}
            return false
        } finally { if (route() == target && mutable.value.busy) mutable.value = mutable.value.copy(busy = false) }
    }
    /**
     * Hides or shows one model for this instance. [seen] is the state the toggle was drawn from,
     * so a toggle tapped just before the owner changed does not write to the new owner; without one
     * nothing is written.
     */
    suspend fun setHidden(provider: String, model: String, hidden: Boolean, seen: InstanceModelState?): Boolean =
        seen != null && set(provider, model, "hidden", hidden, expectedOwner = seen.owner)

    /**
     * Name from the last successful refresh, or the state's default before one.
     */
    fun instanceLabel(): String = state.value.instanceName
}

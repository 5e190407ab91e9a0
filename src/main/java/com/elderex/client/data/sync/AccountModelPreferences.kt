/*
 * Keeps one account's model preferences (a favorite flag and a reasoning preset per provider and
 * model) in step with the account server, through a persistent cache and a queue of pending
 * operations. Every mutating entry point takes the mutex, binds to the live session owner, changes
 * the cache through store.update and then publishes a StateFlow snapshot. refresh pulls server
 * pages, pushes up to 20 queued operations, then pulls again, with exponential backoff on failure.
 * The owner is checked again after each suspending call, so results for an account that has since
 * changed are never published. Top-level helpers validate revisions, identifiers and rows, and
 * convert legacy favorites and presets.
 */
package com.elderex.client.data.sync

import com.elderex.client.data.auth.AccountSessionManager
import com.elderex.client.data.auth.AccountTransportMode
import com.elderex.client.data.error.AppError
import com.elderex.client.data.error.AppErrorCode
import com.elderex.client.data.network.AccountApi
import com.elderex.client.data.network.AccountApiException
import com.elderex.client.data.network.ModelPreferenceOperationDto
import com.elderex.client.data.network.ModelPreferencesSnapshotDto
import com.elderex.client.data.repository.favKey
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.jsonPrimitive
import com.elderex.client.data.network.ModelPreferenceDto
import java.io.IOException
import java.math.BigInteger
import java.security.MessageDigest
import java.util.UUID

/**
 * owner, cache, capabilityAt and failures are changed only inside sections that hold mutex; _state
 * is the only thing UI code observes.
 */
class AccountModelPreferences internal constructor(
    val sessions: AccountSessionManager,
    private val api: AccountApi,
    private val store: ModelPreferenceCacheStore,
    private val scope: CoroutineScope,
) {
    /**
     * Serializes binding, queueing and refresh, so cache and owner are never rewritten by two
     * coroutines at once. The mutex is not reentrant, so locked code calls bindLocked directly
     * instead of bind.
     */
    private val mutex = Mutex()
    /**
     * The owner the cache was last bound to, or null when signed out. Comparing it with current()
     * is how an account switch is detected.
     */
    private var owner: Owner? = null
    private var cache: ModelPreferenceCache? = null
    /**
     * Wall-clock milliseconds of the last successful capability check. The value 0 makes the next
     * refresh force a check, because refresh rebinds once this is more than 60 seconds old.
     */
    private var capabilityAt = 0L
    /**
     * Consecutive failed refreshes. This drives the backoff in refresh and is reset to 0 after a
     * full successful cycle.
     */
    private var failures = 0
    /**
     * Earliest wall-clock time at which the foreground loop calls refresh again; 0 means
     * immediately.
     */
    private var nextAttempt = 0L

    private val _state = MutableStateFlow(AccountModelPreferenceState())
    val state: StateFlow<AccountModelPreferenceState> = _state.asStateFlow()

    /**
     * Equality compares all five fields, so a new generation or account data epoch counts as a
     * different owner even for the same account.
     */
    private data class Owner(
        val base: String,
        val account: String,
        val installation: String,
        val generation: String,
        val epoch: Long,
    ) {
        // Store key made from base and account only, e.g. base "h" and account "a1" give
        // ["h","a1"]. Generation and epoch are not part of it.
        val key: String get() = modelTuple(base, account)
    }

    /**
     * Builds the owner from the live session. Returns null when there is no session or the
     * transport mode is signed out, needs reauthentication or has a committed account deletion.
     */
    private fun current(): Owner? {
        val session = sessions.session.value ?: return null
        val mode = sessions.transportMode()
        if (mode in setOf(
                AccountTransportMode.SIGNED_OUT,
                AccountTransportMode.REAUTHENTICATION_REQUIRED,
                AccountTransportMode.ACCOUNT_DELETION_COMMITTED,
            )
        ) return null
        return Owner(
            session.baseUrl,
            session.accountId,
            session.installationId,
            session.modelSyncGeneration,
            sessions.accountDataEpoch(),
        )
    }

    /**
     * Owner key plus generation, or an empty string with no owner. Callers pass this value back as
     * confirmedOwner to make sure a change still targets the account they displayed.
     */
    fun currentOwnerKey(): String = current()?.let { it.key + it.generation }.orEmpty()

    /**
     * Compares against a fresh current(), so this is also true when both values are null.
     */
    private fun active(expected: Owner?) = current() == expected

    /**
     * Launches the session watcher at most once at a time. The synchronized block keeps two
     * concurrent callers from starting two watchers. It then binds without forcing a capability
     * check.
     */
    suspend fun ensureBound() {
        withContext(Dispatchers.IO) {
            synchronized(this@AccountModelPreferences) {
                if (watcher?.isActive != true) {
                    // Launched in scope rather than the caller's context, so it outlives this
                    // call; a new one is started only after the previous job has finished.
                    watcher = scope.launch { ensureBoundSessions() }
                }
            }
            bind(force = false)
        }
    }

    private var watcher: Job? = null

    private var foreground: Job? = null

    /**
     * force repeats the capability check even when the owner is unchanged.
     */
    internal suspend fun bind(force: Boolean = false) = mutex.withLock { bindLocked(force) }

    /**
     * With no owner, all state is cleared. On an owner change, the cache and state are reset and
     * the stored cache is reloaded. After that, or when forced, capabilities are fetched again.
     */
    private suspend fun bindLocked(force: Boolean) {
        val expected =
            current() ?: run {
                owner = null
                cache = null
                _state.value = AccountModelPreferenceState()
                return
            }
        // When the owner is unchanged and force is false, nothing is done.
        if (owner != expected || force) {
            if (owner != expected) {
                owner = expected
                cache = null
                capabilityAt = 0
                _state.value =
                    AccountModelPreferenceState(
                        ownerKey = expected.key + expected.generation,
                        accountLabel = sessions.session.value?.let { it.accountEmail ?: it.accountId }
                            .orEmpty(),
                        enabled = true,
                    )
                try {
                    // The transform keeps the stored cache only when its generation matches the
                    // owner's; a cache from any other generation maps to null.
                    cache = store.update(expected.key, isActive = { active(expected) }) { current ->
                        current?.takeIf { it.generation == expected.generation }
                    }
                } catch (error: CancellationException) {
                    throw error
                } catch (_: Exception) {
                    // Returns before the capability check, so capabilityAt stays 0 and the next
                    // refresh forces another check.
                    publish(expected, error(AppErrorCode.MODEL_SYNC_STORAGE))
                    return
                }
            }
            try {
                // This call suspends, so the owner may have changed by the time it returns; the
                // result is then dropped.
                val capability = api.capabilities(expected.base).accountAuth.modelPreferencesSync
                if (!active(expected)) return
                capabilityAt = System.currentTimeMillis()
                // Support requires this exact contract: version 1, 500 models and 90 retention
                // days. A missing capability or any other value means unsupported.
                val supported =
                    capability?.let {
                        it.version == 1 &&
                            it.maxModels == 500 &&
                            it.retentionDays == 90
                    }
                        ?: false
                // An existing cache keeps the feature enabled even when the server does not report
                // support, so queued data stays usable.
                _state.value =
                    _state.value.copy(
                        enabled = supported || cache != null,
                        supported = supported,
                        error = null,
                    )
                // Mirrors the cache into state; the error passed here is the null that was just
                // set.
                publish(expected, _state.value.error)
            } catch (error: CancellationException) {
                throw error
            } catch (error: Exception) {
                // enabled keeps its earlier value, which is true right after an owner change, and
                // capabilityAt is not updated.
                if (active(expected)) publish(expected, errorFor(error))
            }
        }
    }

    /**
     * Runs one loop per instance. A loop that is already running is kept rather than replaced.
     */
    fun startForeground() {
        if (foreground?.isActive == true) return
        foreground =
            scope.launch {
                ensureBound()
                while (isActive) {
                    // nextAttempt holds off refresh calls during backoff while the loop keeps
                    // ticking.
                    if (System.currentTimeMillis() >= nextAttempt) refresh()
                    // Poll quickly while operations are still waiting to be pushed.
                    val interval =
                        if (_state.value.enabled &&
                                _state.value.pending.any { it.errorCode == null }
                        ) {
                            100L
                        } else {
                            5_000L
                        }
                    delay(interval)
                }
            }
    }

    fun stopForeground() {
        // Only the polling loop is cancelled; the session watcher keeps running.
        foreground?.cancel()
        foreground = null
    }

    /**
     * Silently does nothing when the owner has changed. A null cache publishes empty rows and
     * pending lists, and cursorAvailable is true only for a non-blank cursor.
     */
    private fun publish(
        expected: Owner?,
        error: AppError?,
    ) {
        if (!active(expected)) return
        val old = _state.value
        val snapshot = cache
        _state.value =
            old.copy(
                cursorAvailable = !snapshot?.cursor.isNullOrBlank(),
                rows = snapshot?.rows ?: emptyList(),
                pending = snapshot?.pending ?: emptyList(),
                error = error,
            )
    }

    /**
     * Rewrites the stored cache for this owner. A missing cache or a different generation becomes
     * MODEL_SYNC_RESET. A ModelSyncFailure thrown by the transform passes through unchanged, and
     * any other store exception becomes MODEL_SYNC_STORAGE. On success the state is republished
     * and its current error is kept.
     */
    private fun change(
        expected: Owner,
        transform: (ModelPreferenceCache) -> ModelPreferenceCache,
    ) {
        try {
            cache =
                store.update(expected.key, isActive = { active(expected) }) { current ->
                    val value = current ?: throw ModelSyncFailure(AppErrorCode.MODEL_SYNC_RESET)
                    if (value.generation != expected.generation) {
                        throw ModelSyncFailure(AppErrorCode.MODEL_SYNC_RESET)
                    }
                    transform(value)
                }
        } catch (error: CancellationException) {
            throw error
        } catch (error: ModelSyncFailure) {
            throw error
        } catch (_: Exception) {
            throw ModelSyncFailure(AppErrorCode.MODEL_SYNC_STORAGE)
        }
        publish(expected, _state.value.error)
    }

    /**
     * The owner check comes after the token call because that call suspends. A missing token is
     * also reported as a reset.
     */
    private suspend fun bearer(expected: Owner): String {
        val token = sessions.accessToken() ?: throw ModelSyncFailure(AppErrorCode.MODEL_SYNC_RESET)
        // An owner change is surfaced as a reset. Callers drop it, because results for a previous
        // owner are never published.
        if (!active(expected)) throw ModelSyncFailure(AppErrorCode.MODEL_SYNC_RESET)
        return token
    }

    /**
     * Returns true only when the operation was queued.
     */
    suspend fun setFavorite(
        provider: String,
        model: String,
        value: Boolean,
        confirmedOwner: String? = null,
    ): Boolean = set(provider, model, "favorite", JsonPrimitive(value), confirmedOwner)

    /**
     * A null value clears the preset by sending JsonNull.
     */
    suspend fun setReasoning(
        provider: String,
        model: String,
        value: String?,
        confirmedOwner: String? = null,
    ): Boolean = set(provider, model, "reasoningPreset", value?.let { JsonPrimitive(it) } ?: JsonNull, confirmedOwner)

    /**
     * The owner confirmation is checked both before and inside the lock, because ensureBound and
     * taking the lock both suspend. The server row is resolved to choose a base revision, and the
     * operation is then queued in the cache. At most one pending operation may exist per provider,
     * model and field, and at most 1000 in total.
     */
    private suspend fun set(
        provider: String,
        model: String,
        field: String,
        value: JsonElement,
        confirmedOwner: String?,
    ): Boolean =
        withContext(Dispatchers.IO) {
            ensureBound()
            if (confirmedOwner != null && currentOwnerKey() != confirmedOwner) return@withContext false
            // Read before the lock; active(expected) inside the lock catches any change made in
            // between.
            val expected = owner ?: return@withContext false
            var success = false
            mutex.withLock {
                if (!active(expected) || !_state.value.enabled ||
                    confirmedOwner != null && currentOwnerKey() != confirmedOwner
                ) {
                    return@withContext false
                }
                try {
                    // Length limits are 256 for provider and 1024 for model. A preset must be one
                    // of MODEL_REASONING_PRESETS, and the JsonNull check keeps a clear from
                    // reaching jsonPrimitive.
                    if (!provider.validIdentifier(256) ||
                        !model.validIdentifier(1024) ||
                        field == "reasoningPreset" &&
                        value != JsonNull &&
                        value.jsonPrimitive.content !in MODEL_REASONING_PRESETS
                    ) {
                        throw ModelSyncFailure(AppErrorCode.MODEL_SYNC_INVALID)
                    }
                    // Offline, the operation is queued against the cached row.
                    val resolved =
                        try {
                            // Only IOException falls back to the cached row. API errors and a
                            // returned row for a different provider or model abort the change and
                            // publish an error.
                            val bearerToken = bearer(expected)
                            api.resolveModelPreference(expected.base, bearerToken, provider, model).also {
                                if (!validModelPreference(it.row) ||
                                    it.row?.provider != provider ||
                                    it.row?.model != model
                                ) {
                                    throw ModelSyncFailure(AppErrorCode.MODEL_SYNC_RESET)
                                }
                            }
                        } catch (_: IOException) {
                            null
                        }
                    change(expected) { current ->
                        if (current.lease.isBlank()) {
                            throw ModelSyncFailure(AppErrorCode.MODEL_SYNC_RESET)
                        }
                        // The revision of the changed field is used as the base. With no row, the
                        // base is "0"; a favoriteRevision of "7" gives baseRevision "7" for a
                        // favorite change.
                        val base =
                            resolved?.row ?: current.rows.firstOrNull { it.provider == provider && it.model == model }
                        val operation =
                            ModelPreferenceOperationDto(
                                opId = UUID.randomUUID().toString(),
                                lease = current.lease,
                                provider = provider,
                                model = model,
                                field = field,
                                baseRevision = if (field == "favorite") base?.favoriteRevision ?: "0" else base?.reasoningRevision ?: "0",
                                value = value,
                            )
                        // Any pending operation on the same field blocks a new one, including one
                        // already flagged with an error, until it is discarded or pushed.
                        if (current.pending.any { it.operation.fieldKey() == operation.fieldKey() }) {
                            throw ModelSyncFailure(AppErrorCode.MODEL_SYNC_PENDING)
                        }
                        if (current.pending.size >= 1000) throw ModelSyncFailure(AppErrorCode.MODEL_SYNC_QUOTA)
                        current.copy(pending = current.pending + PendingModelPreference(operation))
                    }
                    publish(expected, null)
                    success = true
                } catch (error: CancellationException) {
                    throw error
                } catch (error: Exception) {
                    publish(expected, errorFor(error))
                }
            }
            // Read after withLock returns, so setRefresh starts only once the mutex is free.
            if (success) scope.launch { setRefresh() }
            success
        }

    /**
     * Removing an unknown opId leaves the queue unchanged. refresh runs after the locked block
     * because it takes the same non-reentrant mutex.
     */
    suspend fun discard(opId: String) {
        withContext(Dispatchers.IO) {
            mutex.withLock {
                val expected = owner ?: return@withLock
                try {
                    change(expected) { current -> current.copy(pending = current.pending.filterNot { it.operation.opId == opId }) }
                    publish(expected, null)
                } catch (error: CancellationException) {
                    throw error
                } catch (error: Exception) {
                    publish(expected, errorFor(error))
                }
            }
            refresh()
        }
    }

    /**
     * Rebases one pending operation onto the server's current field revision, with a fresh opId
     * and the cache's current lease. A new PendingModelPreference is built from the operation
     * alone, so the earlier errorCode and migrationId are not carried over.
     */
    suspend fun reapply(opId: String) {
        withContext(Dispatchers.IO) {
            mutex.withLock {
                val expected = owner ?: return@withLock
                // When disabled, or when the opId is not queued, nothing is done and refresh still
                // runs afterwards.
                if (!_state.value.enabled) return@withLock
                val item = cache?.pending?.firstOrNull { it.operation.opId == opId } ?: return@withLock
                try {
                    val remote =
                        api.resolveModelPreference(
                            expected.base,
                            bearer(expected),
                            item.operation.provider,
                            item.operation.model,
                        ).row
                    // The remote row must be valid and belong to the same provider and model;
                    // otherwise the result is a reset.
                    if (!validModelPreference(remote) ||
                        remote?.provider != item.operation.provider ||
                        remote.model != item.operation.model
                    ) {
                        throw ModelSyncFailure(AppErrorCode.MODEL_SYNC_RESET)
                    }
                    change(expected) { current ->
                        current.copy(
                            pending =
                                current.pending.map {
                                    if (it.operation.opId != opId) {
                                        it
                                    } else {
                                        PendingModelPreference(
                                            item.operation.copy(
                                                opId = UUID.randomUUID().toString(),
                                                lease = current.lease,
                                                baseRevision =
                                                    if (item.operation.field ==
                                                        "favorite"
                                                    ) {
                                                        remote.favoriteRevision
                                                    } else {
                                                        remote.reasoningRevision
                                                    },
                                            ),
                                        )
                                    }
                                },
                        )
                    }
                    publish(expected, null)
                } catch (error: CancellationException) {
                    throw error
                } catch (error: Exception) {
                    publish(expected, errorFor(error))
                }
            }
            refresh()
        }
    }

    /**
     * Turns legacy preferences into queued operations with stable ids, so running the import again
     * does not queue duplicates. The default confirmedOwner is read from state when the call is
     * made.
     */
    suspend fun importLegacy(
        legacy: LegacyModelImport,
        source: String,
        confirmedOwner: String? = state.value.ownerKey,
    ) {
        withContext(Dispatchers.IO) {
            ensureBound()
            mutex.withLock {
                val expected = owner ?: return@withLock
                // Compares against the published state's owner key, not a fresh currentOwnerKey().
                if (!_state.value.enabled || _state.value.ownerKey != confirmedOwner) return@withLock
                try {
                    // Sorting makes the seed independent of the order of the candidates.
                    val normalized = legacy.candidates.sortedBy { modelTuple(it.provider, it.model) }
                    // Deterministic seed so repeated imports of the same data produce the same operation ids.
                    val seed =
                        "models-v1-" +
                            hash(
                                JsonArray(
                                    listOf(
                                        JsonPrimitive(expected.key),
                                        JsonPrimitive(source),
                                        JsonArray(
                                            normalized.map { item ->
                                                JsonArray(
                                                    listOf(
                                                        JsonPrimitive(item.provider),
                                                        JsonPrimitive(item.model),
                                                        JsonPrimitive(item.favorite),
                                                        item.reasoning?.let(::JsonPrimitive) ?: JsonNull,
                                                    ),
                                                )
                                            },
                                        ),
                                    ),
                                ).toString(),
                            )
                    // A candidate gives up to two operations: favorite only when it is true, and
                    // reasoning only when it is present. A candidate with favorite true and
                    // reasoning "high" gives two.
                    val importedFields =
                        legacy.candidates.flatMap { item ->
                            listOfNotNull(
                                if (item.favorite) Triple("favorite", JsonPrimitive(true), item) else null,
                                item.reasoning?.let { Triple("reasoningPreset", JsonPrimitive(it), item) },
                            )
                        }
                    // nameUUIDFromBytes builds a name-based UUID from "seed:tuple:field", so
                    // identical input always gives the same opId. The lease is left blank here and
                    // filled in inside change; baseRevision "0" is used because no server row is
                    // consulted.
                    val operations =
                        importedFields.map { (field, value, item) ->
                            PendingModelPreference(
                                operation =
                                    ModelPreferenceOperationDto(
                                        opId =
                                            UUID.nameUUIDFromBytes(
                                                "$seed:${
                                                    modelTuple(
                                                        item.provider,
                                                        item.model,
                                                    )
                                                }:$field"
                                                    .toByteArray(),
                                            ).toString(),
                                        lease = "",
                                        provider = item.provider,
                                        model = item.model,
                                        field = field,
                                        baseRevision = "0",
                                        value = value,
                                    ),
                                migrationId = seed,
                            )
                        }
                    change(expected) { current ->
                        if (current.lease.isBlank()) {
                            throw ModelSyncFailure(AppErrorCode.MODEL_SYNC_RESET)
                        }
                        // Operations already accepted (their ids are in completedOps) or whose
                        // field is already pending are skipped.
                        val seen = current.pending.map { it.operation.fieldKey() }.toSet()
                        val additions =
                            operations
                                .filter { it.operation.opId !in current.completedOps && it.operation.fieldKey() !in seen }
                                .map { it.copy(operation = it.operation.copy(lease = current.lease)) }
                        // The quota check covers the whole batch, so an import that would pass
                        // 1000 queues nothing.
                        if (current.pending.size + additions.size > 1000) {
                            throw ModelSyncFailure(
                                AppErrorCode.MODEL_SYNC_QUOTA,
                            )
                        }
                        current.copy(pending = current.pending + additions)
                    }
                    publish(expected, null)
                } catch (error: CancellationException) {
                    throw error
                } catch (error: Exception) {
                    publish(expected, errorFor(error))
                }
            }
            // Launched even when the locked block returned early or published an error.
            scope.launch { importLegacyRefresh() }
        }
    }

    /**
     * Pulls the server state, pushes queued operations and pulls again. Success resets the
     * backoff; failure publishes an error and schedules the next attempt.
     */
    suspend fun refresh() {
        withContext(Dispatchers.IO) {
            ensureBound()
            mutex.withLock {
                // Returning from withLock's inline block still releases the mutex.
                val expected = owner ?: return@withContext
                if (System.currentTimeMillis() -
                    capabilityAt > 60_000
                ) {
                    // Called directly because the mutex is already held.
                    bindLocked(true)
                }
                if (!active(expected) || !_state.value.enabled) return@withContext
                try {
                    pull(expected)
                    // At most 20 pushes per refresh. return@repeat only skips one iteration, so
                    // once nothing unflagged remains, the remaining iterations do nothing.
                    repeat(20) {
                        val next = cache?.pending?.firstOrNull { it.errorCode == null } ?: return@repeat
                        val operation = next.operation
                        try {
                            val result = api.setModelPreference(expected.base, bearer(expected), operation)
                            // Only "accepted" and "conflict" are valid outcomes, and the row must
                            // be valid and match the pushed provider and model.
                            if (result.status !in setOf("accepted", "conflict") ||
                                !validModelPreference(result.row) ||
                                result.row.provider != operation.provider ||
                                result.row.model != operation.model
                            ) {
                                throw ModelSyncFailure(AppErrorCode.MODEL_SYNC_RESET)
                            }
                            // An accepted operation leaves the queue. A conflict stays queued with
                            // HR-SYNC-012, so later pushes and fast polling skip it until it is
                            // reapplied or discarded. Accepted migration ids go into completedOps,
                            // which keeps only the newest 10,000.
                            change(expected) { current ->
                                val target = current.pending.firstOrNull { it.operation.opId == operation.opId }
                                val accepted = result.status == "accepted"
                                current.copy(
                                    // Conflicting operations stay queued, flagged with an error code.
                                    pending =
                                        if (accepted) {
                                            current.pending.filterNot { it.operation.opId == operation.opId }
                                        } else {
                                            current.pending.map {
                                                if (it.operation.opId == operation.opId) it.copy(errorCode = "HR-SYNC-012") else it
                                            }
                                        },
                                    completedOps =
                                        if (accepted && target?.migrationId != null) {
                                            (current.completedOps + operation.opId).takeLast(10_000)
                                        } else {
                                            current.completedOps
                                        },
                                )
                            }
                        } catch (error: CancellationException) {
                            throw error
                        } catch (error: Exception) {
                            // 401 and 403 responses, retryable errors and owner changes abort the
                            // whole refresh. Any other error flags only this operation with its
                            // code, and the loop moves on.
                            val failure = errorFor(error)
                            if (error is AccountApiException && error.statusCode in setOf(401, 403)) throw error
                            if (failure.retryable || !active(expected)) throw error
                            change(expected) { current ->
                                current.copy(
                                    pending =
                                        current.pending.map {
                                            if (it.operation.opId == operation.opId) it.copy(errorCode = failure.code.value) else it
                                        },
                                )
                            }
                        }
                    }
                    // The second pull picks up the server rows changed by the pushes.
                    pull(expected)
                    failures = 0
                    nextAttempt = 0
                    publish(expected, null)
                } catch (error: CancellationException) {
                    throw error
                } catch (error: Exception) {
                    // After an owner change the failure is dropped without publishing or backoff.
                    if (!active(expected)) return@withContext
                    val stateError = errorFor(error)
                    if (error is AccountApiException) {
                        // Passes API rejections to the session manager, which may change the
                        // session state.
                        sessions.handleRestRejection(
                            error.statusCode,
                            error.errorCode,
                            null,
                        )
                    }
                    publish(expected, stateError)
                    // The delay is 5 s times 2 to the power min(failures, 4), capped at 60 s;
                    // failures is incremented after it is read. Successive failures wait 5, 10,
                    // 20, 40, then 60 s.
                    nextAttempt = System.currentTimeMillis() + minOf(60_000L, 5_000L * (1L shl minOf(failures++, 4)))
                }
            }
        }
    }

    /**
     * Without a cursor, one full snapshot is fetched and installed. With a cursor, incremental
     * pages are merged until hasMore is false. Each loop re-reads the cursor that the previous
     * merge stored, and more than 64 pages counts as a reset.
     */
    private suspend fun pull(expected: Owner) {
        var pages = 0
        while (true) {
            if (++pages > 64) throw ModelSyncFailure(AppErrorCode.MODEL_SYNC_RESET)
            val cursorBefore = cache?.cursor?.takeIf { it.isNotBlank() }
            val page =
                try {
                    val token = bearer(expected)
                    api.modelPreferences(expected.base, token, cursorBefore)
                } catch (error: AccountApiException) {
                    // On HR-SYNC-013 an incremental pull restarts from a full snapshot.
                    if (error.errorCode != "HR-SYNC-013" || cursorBefore == null) throw error
                    val snapshot = api.modelPreferences(expected.base, bearer(expected))
                    validate(snapshot, full = true)
                    install(expected, snapshot)
                    return
                }
            // A page fetched without a cursor is validated by the full-snapshot rules.
            validate(page, full = cursorBefore == null)
            if (cursorBefore == null) {
                install(expected, page)
                return
            }
            change(expected) { current -> merge(current, page, cursorBefore) }
            if (!page.hasMore) return
        }
    }

    /**
     * Applies a page only if the cache cursor still equals the one it was requested with. A row
     * replaces the cached one when its revision is equal or higher. A row with neither favorite
     * nor preset removes the entry: a cached row at revision 5 and a page row at 7 with favorite
     * false and no preset deletes it.
     */
    private fun merge(
        current: ModelPreferenceCache,
        page: ModelPreferencesSnapshotDto,
        cursorBefore: String,
    ): ModelPreferenceCache {
        if (current.cursor != cursorBefore) return current
        val rows = current.rows.associateBy { favKey(it.provider, it.model) }.toMutableMap()
        page.rows.forEach { row ->
            val key = favKey(row.provider, row.model)
            // Revisions are compared as BigInteger, so "10" ranks above "9".
            if (row.revision.modelSyncRevision()!! >=
                (rows[key]?.revision ?: "0").modelSyncRevision()!!
            ) {
                if (row.favorite || row.reasoningPreset != null) {
                    rows[key] = row
                } else {
                    rows.remove(key)
                }
            }
        }
        return current.copy(
            rows = rows.values.toList(),
            cursor = page.cursor,
            lease = page.lease,
            revision = if (page.hasMore) page.rows.lastOrNull()?.revision ?: current.revision else page.revision,
        )
    }

    /**
     * Keeps the existing cache when its revision is newer than the snapshot's. Otherwise it takes
     * the server rows, cursor, lease and revision, and keeps the pending queue and completedOps of
     * the same generation. Any failure here, including in publish, becomes MODEL_SYNC_STORAGE.
     */
    private fun install(
        expected: Owner,
        page: ModelPreferencesSnapshotDto,
    ) {
        try {
            cache =
                store.update(expected.key, isActive = { active(expected) }) { current ->
                    val existing = current?.takeIf { it.generation == expected.generation }
                    if (existing != null &&
                        existing.revision.modelSyncRevision()!! > page.revision.modelSyncRevision()!!
                    ) {
                        existing
                    } else {
                        ModelPreferenceCache(
                            expected.generation,
                            page.revision,
                            page.cursor,
                            page.lease,
                            page.rows,
                            existing?.pending.orEmpty(),
                            existing?.completedOps.orEmpty(),
                        )
                    }
                }
            publish(expected, _state.value.error)
        } catch (error: CancellationException) {
            throw error
        } catch (_: Exception) {
            throw ModelSyncFailure(
                AppErrorCode.MODEL_SYNC_STORAGE,
            )
        }
    }

    /**
     * Checks that the version is 1, the revision parses, a full snapshot has no further pages,
     * cursor and lease are non-blank and at most 512 characters, and there are at most 500 rows in
     * a full snapshot or 200 in a page. Each row must be valid with a revision no higher than the
     * page's. A full snapshot may not repeat a provider and model.
     */
    private fun validate(
        page: ModelPreferencesSnapshotDto,
        full: Boolean,
    ) {
        if (page.version != 1 ||
            page.revision.modelSyncRevision() == null ||
            (full && page.hasMore) ||
            page.cursor.isBlank() ||
            page.cursor.length > 512 ||
            page.lease.isBlank() ||
            page.lease.length > 512 ||
            page.rows.size > if (full) 500 else 200
        ) {
            throw ModelSyncFailure(AppErrorCode.MODEL_SYNC_RESET)
        }
        if (page.rows.any { !validModelPreference(it, page.revision) }) {
            throw ModelSyncFailure(
                AppErrorCode.MODEL_SYNC_RESET,
            )
        }
        if (full && page.rows.map { modelTuple(it.provider, it.model) }.distinct().size != page.rows.size) {
            throw ModelSyncFailure(AppErrorCode.MODEL_SYNC_RESET)
        }
        // Incremental pages must be strictly ordered by revision.
        if (!full &&
            page.rows.zipWithNext().any { (left, right) -> left.revision.modelSyncRevision()!! >=
                right.revision.modelSyncRevision()!! }
        ) {
            throw ModelSyncFailure(AppErrorCode.MODEL_SYNC_RESET)
        }
    }

    /**
     * Only storage failures are marked retryable.
     */
    private fun error(code: AppErrorCode): AppError = AppError(code, code == AppErrorCode.MODEL_SYNC_STORAGE, operation = "account_model_sync")

    /**
     * Unknown server codes map to UNKNOWN. Any other exception, such as an IOException from the
     * API, becomes a retryable CONNECTION_FAILED, which aborts a refresh instead of flagging an
     * operation.
     */
    private fun errorFor(error: Exception): AppError =
        when (error) {
            is ModelSyncFailure -> error(error.code)
            is AccountApiException ->
                AppError(
                    com.elderex.client.data.error.AppErrorCode
                        .fromValue(error.errorCode) ?: AppErrorCode.UNKNOWN,
                    error.retryable,
                    operation = "account_model_sync",
                )

            else -> AppError(AppErrorCode.CONNECTION_FAILED, true, operation = "account_model_sync")
        }
}

/**
 * The presets accepted by set, by row validation and by the legacy import.
 */
val MODEL_REASONING_PRESETS = setOf("none", "minimal", "low", "medium", "high", "xhigh", "max", "ultra")

/**
 * Accepts plain decimals without leading zeros, at most 20 digits and no higher than MAX_REVISION.
 * "42" gives 42, while "007" and "-1" give null.
 */
fun String.modelSyncRevision(): BigInteger? {
    if (!matches(Regex("0|[1-9][0-9]{0,19}"))) return null
    val parsed = toBigIntegerOrNull() ?: return null
    return parsed.takeIf { it <= MAX_REVISION }
}

/**
 * JSON encoding keeps separators inside names from colliding: provider "a" and model "b" give
 * ["a","b"].
 */
fun modelTuple(provider: String, model: String): String {
    return JsonArray(listOf(JsonPrimitive(provider), JsonPrimitive(model))).toString()
}

private val MAX_REVISION = BigInteger("18446744073709551615")

/**
 * For example ["a","b"]:favorite; used to allow only one pending operation per field.
 */
internal fun ModelPreferenceOperationDto.fieldKey() = modelTuple(provider, model) + ":" + field

/**
 * Merges favorite keys and preset keys in sorted order. A key that does not split into two valid
 * identifiers counts as unresolved, as does a key that is not a favorite and has no known preset.
 * A favorite with an unknown preset is kept with reasoning null and is not counted.
 */
fun legacyModelImport(favorites: Set<String>, presets: Map<String, String>): LegacyModelImport {
    var unresolved = 0
    val candidates = buildList {
        (favorites + presets.keys).sorted().forEach { encoded ->
            // Legacy keys hold the provider and the model separated by a NUL character.
            val parts = encoded.split('\u0000')
            if (parts.size != 2 || !parts[0].validIdentifier(256) || !parts[1].validIdentifier(1_024)) {
                unresolved += 1
                return@forEach
            }
            val reasoning = presets[encoded]?.takeIf { it in MODEL_REASONING_PRESETS }
            if (encoded !in favorites && reasoning == null) {
                unresolved += 1
                return@forEach
            }
            add(LegacyModelPreference(parts[0], parts[1], encoded in favorites, reasoning))
        }
    }
    return LegacyModelImport(candidates, unresolved)
}

/**
 * Rejects blank strings, strings over the limit and any character below code 32 or equal to DEL.
 */
private fun String.validIdentifier(limit: Int) =
    isNotBlank() && length <= limit && all { character -> character.code >= 32 && character != '\u007F' }

/**
 * The key must be 64 lowercase hex characters. The row revision must not exceed upper, and each
 * field revision must not exceed the row revision: a row at revision 5 with favoriteRevision 6 is
 * invalid.
 */
fun validModelPreference(row: ModelPreferenceDto, upper: String = "18446744073709551615"): Boolean {
    val revision = row.revision.modelSyncRevision() ?: return false
    val rowReasoningPreset = row.reasoningPreset
    if (!row.key.matches(Regex("[a-f0-9]{64}")) ||
        !row.provider.validIdentifier(256) ||
        !row.model.validIdentifier(1_024) ||
        rowReasoningPreset != null && rowReasoningPreset !in MODEL_REASONING_PRESETS
    ) return false
    val maximum = upper.modelSyncRevision() ?: return false
    if (revision > maximum) return false
    val favorite = row.favoriteRevision.modelSyncRevision() ?: return false
    val reasoning = row.reasoningRevision.modelSyncRevision() ?: return false
    return favorite <= revision && reasoning <= revision
}

/**
 * Lowercase hex of the SHA-256 digest of the UTF-8 bytes, always 64 characters.
 */
private fun hash(value: String): String {
    val digest = MessageDigest.getInstance("SHA-256").digest(value.toByteArray(Charsets.UTF_8)).joinToString("") { byte ->
        "%02x".format(byte)
    }
    return digest
}

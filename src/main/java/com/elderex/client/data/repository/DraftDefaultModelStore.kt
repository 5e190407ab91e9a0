/*
 * Caches the default model name from draft config per owner identity and profile, so reads within
 * 30 seconds skip the network. start() prefetches the default profile while the chat connection is
 * Connected and the app is at least STARTED, rerunning on each session emission. read() shares one
 * lazy Deferred per key among concurrent callers, retries once on transient errors, and rejects
 * results if the owner changed meanwhile. All map access goes through lock.
 */
package com.elderex.client.data.repository

import android.os.SystemClock
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ProcessLifecycleOwner
import com.elderex.client.data.auth.AccountSessionManager
import com.elderex.client.data.network.ConnectionState
import com.elderex.client.data.network.HermesApiException
import com.elderex.client.data.network.SendTransportOwner
import java.io.IOException
import java.util.concurrent.CancellationException
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.async
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeoutOrNull
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.combine
import kotlinx.serialization.json.JsonPrimitive

@Singleton
class DraftDefaultModelStore internal constructor(
    private val config: ConfigRepository,
    private val accounts: AccountSessionManager,
    private val chat: ChatRepository,
    private val scope: CoroutineScope,
    private val clock: () -> Long
) {
    /**
     * Production constructor uses elapsedRealtime, a monotonic clock unaffected by wall-clock
     * changes; the internal constructor accepts any clock.
     */
    @Inject
    constructor(
        config: ConfigRepository,
        accounts: AccountSessionManager,
        chat: ChatRepository,
        scope: CoroutineScope
    ) : this(config, accounts, chat, scope, { SystemClock.elapsedRealtime() })

    /**
     * Any differing field, including modelSyncGeneration, yields a different Key, so entries from
     * an earlier owner are never returned.
     */
    private data class Owner(
        val base: String?,
        val account: String,
        val device: String,
        val login: String?
    )

    private data class Key(val owner: Owner, val profile: String)

    private data class Entry(val value: String, val timestamp: Long)

    private val lock = Any()
    /**
     * Insertion-ordered, so keys.first() is the oldest-inserted entry, evicted once size exceeds
     * 16.
     */
    private val entries = LinkedHashMap<Key, Entry>()
    private val requests = mutableMapOf<Key, Deferred<String>>()

    private fun owner(): Owner? {
        val route = accounts.routingContext() ?: return null
        val session = accounts.session.value
        return Owner(session?.baseUrl, route.accountId, route.deviceId, session?.modelSyncGeneration)
    }

    internal fun start() {
        val foreground = ProcessLifecycleOwner.get().lifecycle.currentStateFlow
        scope.launch {
            combine(chat.connectionState, foreground) { state, current ->
                state is ConnectionState.Connected && current.isAtLeast(Lifecycle.State.STARTED)
            }.collectLatest { observed ->
                if (!observed || accounts.routingContext() == null) return@collectLatest
                accounts.session.collectLatest {
                    val expected = owner() ?: return@collectLatest
                    try {
                        if (owner() == expected) read(DEFAULT_PROFILE)
                    } catch (error: CancellationException) {
                        // Rethrown so collectLatest can cancel the prefetch when the session,
                        // connection or lifecycle state changes.
                        throw error
                    } catch (ignored: Exception) {
                        // Prefetch failures are ignored.
                    }
                }
            }
        }
    }

    suspend fun read(profile: String, force: Boolean = false): String {
        val route = accounts.routingContext() ?: error("No model read route")
        val expected = owner() ?: error("No model read owner")
        // Route and owner are read separately; this fails if they disagree.
        check(expected.account == route.accountId && expected.device == route.deviceId)
        val key = Key(expected, profile)
        val pending = synchronized(lock) {
            // Example: an entry stored at 100_000 is served until 129_999; at 130_000 the age
            // equals CACHE_MILLIS and a fetch follows. force always skips the cache.
            entries[key]?.takeIf { !force && clock() - it.timestamp < CACHE_MILLIS }?.let { return it.value }
            requests.getOrPut(key) {
                    // LAZY means the fetch only runs on await, after it has been stored in
                    // requests and given its completion handler.
                    scope.async(start = CoroutineStart.LAZY) {
                        // The lambda yields the route only while owner() still equals expected,
                        // otherwise null.
                        val send = SendTransportOwner(route) {
                            route.takeIf { owner() == expected }
                        }
                        val value = try {
                            fetchModel(profile, send)
                        } catch (error: Exception) {
                            // Retry once on I/O errors and gateway failures.
                            val transient = error is IOException ||
                                (error as? HermesApiException)?.code in setOf(502, 503, 504)
                            if (!transient) throw error
                            delay(250)
                            check(owner() == expected)
                            fetchModel(profile, send)
                        }
                        // If the owner changed during the fetch this throws, so nothing is cached.
                        check(owner() == expected)
                        synchronized(lock) {
                            entries[key] = Entry(value, clock())
                            if (entries.size > 16) entries.remove(entries.keys.first())
                        }
                        value
                    }.also { request ->
                        requests[key] = request
                        request.invokeOnCompletion {
                            synchronized(lock) {
                                // The identity check keeps a finished older request from removing
                                // a newer one under the same key.
                                if (requests[key] === request) requests.remove(key)
                            }
                        }
                    }
                }
        }
        // Awaited outside the lock; the result is still rejected if the owner changed while
        // waiting.
        return pending.await().also { check(owner() == expected) }
    }

    /**
     * A 7-second timeout becomes an IOException, which the first attempt in read treats as
     * transient. A missing, non-string or blank model raises IllegalStateException, which is not
     * retried.
     */
    private suspend fun fetchModel(profile: String, send: SendTransportOwner): String =
        withTimeoutOrNull(SNAPSHOT_TIMEOUT_MILLIS) {
            (config.getDraftConfig(profile, send)["model"] as? JsonPrimitive)
                ?.takeIf { it.isString }
                ?.content?.trim()
                ?.takeIf(String::isNotEmpty)
                ?: error("Default model missing")
        } ?: throw IOException("Default model read timed out")

    private companion object {
        const val DEFAULT_PROFILE = "default"
        const val CACHE_MILLIS = 30_000L
        const val SNAPSHOT_TIMEOUT_MILLIS = 7_000L
    }
}

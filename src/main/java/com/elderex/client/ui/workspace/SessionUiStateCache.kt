/*
 * Keeps each session's saveable UI state alive while its composition comes and goes, and carries
 * that state through saved-instance state. acquire hands out a registry seeded with the session's
 * last stored values. release and captureBeforeNavigation store values into a map capped at 16
 * sessions and an estimated 96 KiB, evicting the least recently touched sessions first. snapshot
 * builds the persistable form that Saver uses, and SessionState pairs acquire with release for
 * each key.
 */
package com.elderex.client.ui.workspace

import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.key
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.LocalSaveableStateRegistry
import androidx.compose.runtime.saveable.SaveableStateRegistry
import androidx.compose.runtime.saveable.Saver

class SessionUiStateCache(
    saved: Map<String, Map<String, List<Any?>>> = emptyMap(),
) {
    private val saved = HashMap<String, Map<String, List<Any?>>>()
    private val order = ArrayDeque<String>()
    private val active = LinkedHashMap<String, SaveableStateRegistry>()

    // Registries whose state was already stored before navigating away.
    private val leaving = LinkedHashSet<SaveableStateRegistry>()

    init {
        saved.forEach { (key, values) -> store(key, values) }
        trim()
    }

    fun acquire(
        key: String,
        canSave: (Any) -> Boolean,
    ): SaveableStateRegistry {
        touch(key)
        // A registry in leaving already has its values stored, so the stored copy is used; a
        // registry that is still live is saved directly for the freshest values.
        val registry = active[key]?.takeUnless(leaving::contains)
        val values = registry?.performSave() ?: saved[key]
        return SaveableStateRegistry(values, canSave).also { active[key] = it }
    }

    fun release(
        key: String,
        registry: SaveableStateRegistry,
    ) {
        val alreadyCaptured = leaving.remove(registry)
        // A late release for a registry that a later acquire of the same key has replaced is
        // ignored, after it is dropped from leaving.
        if (active[key] !== registry) return
        if (!alreadyCaptured) {
            store(key, registry.performSave())
        }
        active.remove(key)
        trim()
    }

    fun captureBeforeNavigation() {
        active.forEach { (key, registry) ->
            if (leaving.add(registry)) {
                store(key, registry.performSave())
            }
        }
        trim()
    }

    fun snapshot(): Map<String, Map<String, List<Any?>>> {
        val candidates =
            LinkedHashMap<String, Map<String, List<Any?>>>()
        order.forEach { key ->
            val values =
                active[key]?.takeUnless(leaving::contains)?.performSave() ?: saved[key]
            if (values != null) candidates[key] = values
        }
        val kept =
            LinkedHashMap<String, Map<String, List<Any?>>>()
        // Walks newest-first so recent sessions win the budget, and an oversized session is
        // skipped without ending the walk. For example, with sizes of 40, 70 and 50 KiB, the 40
        // KiB session is kept (56 KiB left), the 70 KiB one exceeds the 64 KiB cap, and the 50 KiB
        // one is kept.
        var totalBytes = MAX_SNAPSHOT_BYTES
        for (key in candidates.keys.reversed()) {
            if (kept.size >= MAX_CACHED_SESSIONS) break
            val values = candidates.getValue(key)
            val size = values.byteSize()
            if (size > MAX_SESSION_SNAPSHOT_BYTES || size > totalBytes) continue
            totalBytes -= size
            kept[key] = values
        }
        // Returned oldest-first so a restore stores sessions in their original recency order.
        return kept.entries.reversed().associateTo(LinkedHashMap()) { it.key to it.value }
    }

    private fun store(
        key: String,
        values: Map<String, List<Any?>>,
    ) {
        saved[key] = values
        touch(key)
    }

    private fun touch(key: String) {
        order.remove(key)
        order.addLast(key)
    }

    private fun trim() {
        // Evicts the oldest key that has stored values; keys known only through active are passed
        // over.
        while (saved.isNotEmpty() && (saved.size > MAX_CACHED_SESSIONS || savedBytes() > MAX_SNAPSHOT_BYTES)) {
            val key = order.firstOrNull(saved::containsKey) ?: return
            order.remove(key)
            saved.remove(key)
        }
    }

    private fun savedBytes(): Long = saved.values.sumOf(Map<String, List<Any?>>::byteSize)

    companion object {
        const val MAX_CACHED_SESSIONS = 16
        const val MAX_SESSION_SNAPSHOT_BYTES = 64L * 1024L
        const val MAX_SNAPSHOT_BYTES = 96L * 1024L
        val Saver: Saver<SessionUiStateCache, HashMap<String, Map<String, List<Any?>>>> =
            Saver(
                save = { LinkedHashMap(it.snapshot()) },
                restore = { SessionUiStateCache(it) },
            )
    }
}

// Rough estimate of the memory taken by one session's saved values.
private fun Map<String, List<Any?>>.byteSize(): Long =
    48L + entries.sumOf { (key, list) ->
        16L + key.length.toLong() * 2L + list.sumOf(Any?::valueSize)
    }

/**
 * Unknown types are charged a flat 1024 bytes, which weighs them heavily in eviction and snapshot
 * budgets.
 */
private fun Any?.valueSize(): Long =
    when (this) {
        null -> 8L
        is String -> 24L + length.toLong() * 2L
        is Boolean, is Int, is Float -> 8L
        is Long, is Double -> 12L
        is List<*> -> 16L + sumOf(Any?::valueSize)
        else -> 1024L
    }

@Composable
fun SessionUiStateCache.SessionState(key: String, content: @Composable () -> Unit) {
    // Gives each key its own group, so switching keys disposes the old registry rather than
    // reusing it.
    key(key) {
        val parentRegistry = LocalSaveableStateRegistry.current
        // canSave defers to the enclosing registry and accepts any value when there is none.
        val registry = remember(this, key) {
            acquire(key) { parentRegistry?.canBeSaved(it) ?: true }
        }
        CompositionLocalProvider(LocalSaveableStateRegistry provides registry, content)
        // Disposal hands the registry back so its values are stored once the key leaves
        // composition.
        DisposableEffect(this, key, registry) { onDispose { release(key, registry) } }
    }
}

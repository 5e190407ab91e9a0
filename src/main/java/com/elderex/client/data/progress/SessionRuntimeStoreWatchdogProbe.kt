/*
 * Runs a store probe for one session key with recovery turned on.
 */
package com.elderex.client.data.progress

internal suspend fun runWatchdogProbe(
    store: SessionRuntimeStore,
    key: SessionRuntimeKey,
) {
    store.probe(
        key = key,
        recovery = true,
    )
}

/*
 * Holds a serializable snapshot of one instance's model rows, checks it with validated() and
 * answers whether a provider/model pair is hidden. validated() throws IllegalArgumentException at
 * the first failed require and returns this otherwise, so it can be chained.
 */
package com.elderex.client.data.repository

import java.math.BigInteger
import kotlinx.serialization.Serializable

@Serializable
data class InstanceModelSnapshot(
    val version: Int,
    val instanceId: String,
    val revision: String,
    val rows: List<InstanceModelRow>,
) {
    // A revision is a canonical non-negative decimal that fits in a signed 64-bit value.
    private fun validRevision(value: String): Boolean =
        Regex("0|[1-9][0-9]{0,18}").matches(value) &&
            BigInteger(value) < BigInteger.ONE.shiftLeft(63)

    fun validated(): InstanceModelSnapshot {
        require(version == 1 &&
            Regex("[a-fA-F0-9-]{36}").matches(instanceId) &&
            validRevision(revision) &&
            rows.size <= 5000,
        )
        // Two rows with the same favKey collapse in the set, so the size check fails.
        require(rows.map { favKey(it.provider, it.model) }.toSet().size == rows.size)
        rows.forEach {
            // Provider is 1 to 128 chars, model at most 512 and may be empty, and no char is below
            // space.
            require(it.provider.isNotEmpty() &&
                it.provider.length <= 128 &&
                it.model.length <= 512 &&
                (it.provider + it.model).all { c -> c >= ' ' },
            )
            require(validRevision(it.favoriteRevision) && validRevision(it.hiddenRevision))
            // No row revision may exceed the snapshot's: row "7" under snapshot "5" fails.
            require(BigInteger(it.favoriteRevision) <= BigInteger(revision) &&
                BigInteger(it.hiddenRevision) <= BigInteger(revision),
            )
        }
        return this
    }

    // An exact row decides; otherwise a row with an empty model hides the whole provider.
    fun hidden(provider: String, model: String): Boolean =
        rows.firstOrNull { it.provider == provider && it.model == model }?.hidden
            ?: rows.any { it.provider == provider && it.model.isEmpty() && it.hidden == true }
}

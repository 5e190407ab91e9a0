/*
 * Checks how legacyModelImport turns legacy favourite keys and reasoning presets into per-model
 * preferences and counts what it cannot resolve, and how sync revisions parse as unsigned
 * decimals.
 */
package com.elderex.client.data.sync

import com.elderex.client.data.repository.favKey
import org.junit.Assert.assertEquals
import org.junit.Test

class LegacyModelImportTest {
    @Test
    fun legacyKeysSplitAtNulAndKeepOnlyKnownPresets() {
        // Keys are built with favKey; the plain string has no separator and one key has an empty
        // provider, so neither can be resolved.
        val favorites = setOf(favKey("openai", "gpt"), "no-separator", favKey("", "blank-provider"))
        val presets = mapOf(
            favKey("anthropic", "claude") to "high",
            favKey("openai", "gpt") to "bogus",
            favKey("local", "llama") to "not-a-preset",
        )
        // A model named only in presets becomes a candidate with favorite false; the favourite
        // keeps its flag, but its unknown preset becomes null.
        val import = legacyModelImport(favorites, presets)
        assertEquals(
            listOf(
                LegacyModelPreference("anthropic", "claude", favorite = false, reasoning = "high"),
                LegacyModelPreference("openai", "gpt", favorite = true, reasoning = null),
            ),
            import.candidates,
        )
        // The malformed key, the blank provider and the model with only an unknown preset.
        assertEquals(3, import.unresolved)
    }

    @Test
    fun revisionsAreUnsignedDecimalsUpTo64Bits() {
        // The largest unsigned 64-bit value parses; one more, or a leading zero, gives null.
        assertEquals(java.math.BigInteger("18446744073709551615"), "18446744073709551615".modelSyncRevision())
        assertEquals(null, "18446744073709551616".modelSyncRevision())
        assertEquals(null, "007".modelSyncRevision())
    }
}

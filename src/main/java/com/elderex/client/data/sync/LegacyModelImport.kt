/*
 * Pairs the importable legacy model preferences with a count of unresolved entries.
 */
package com.elderex.client.data.sync

data class LegacyModelImport(val candidates: List<LegacyModelPreference>, val unresolved: Int)

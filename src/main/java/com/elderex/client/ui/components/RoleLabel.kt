package com.elderex.client.ui.components

import androidx.compose.runtime.Composable
import androidx.compose.runtime.compositionLocalOf

/** Labels for role participants, keyed by profile id; empty by default.
 * Mirrors [LocalProfileIdentities]. */
val LocalRoleLabels = compositionLocalOf<Map<String, String>> { emptyMap() }

/**
 * Turns a profile id into a user-facing name.
 *
 * Resolution order: in-scope [com.elderex.client.data.repository.ProfileIdentity]
 * display name, then [LocalRoleLabels], then the raw id as a fallback.
 */
@Composable
fun roleLabel(id: String): String {
    val idents = LocalProfileIdentities.current
    val roles = LocalRoleLabels.current
    // A profile identity's display name wins over a role label for the same id.
    fun resolve(pid: String) = idents[pid]?.displayName ?: roles[pid] ?: pid
    val name = resolve(id)
    // If another role label resolves to the same name, append the id so the
    // entries stay distinguishable.
    val collides = roles.keys.any { it != id && resolve(it) == name }
    // Two role-label ids that both resolve to "Reviewer" render as "Reviewer · a" and "Reviewer ·
    // b".
    return if (collides) "$name · $id" else name
}

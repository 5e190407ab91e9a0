package com.elderex.client.update

import kotlinx.serialization.Serializable
import kotlinx.serialization.Transient

/**
 * The published versions as the update server lists them, seen from this install:
 * [installedVersionCode] is not on the wire, the repository fills it in after parsing.
 */
@Serializable
data class UpdateIndex(
    val versions: List<UpdateVersion> = emptyList(),
    @Transient val installedVersionCode: Long = 0L,
) {
    /** Newest first; a version listed twice keeps its first entry. */
    val rows: List<UpdateRow>
        get() = versions.distinctBy { it.versionCode }
            .sortedByDescending { it.versionCode }
            .map { UpdateRow(it, VersionEligibility.of(it.versionCode, installedVersionCode)) }

    /** The newest version that can be installed over this one, or null when up to date. */
    val latest: UpdateRow? get() = rows.firstOrNull { it.eligibility == VersionEligibility.NEWER }
}

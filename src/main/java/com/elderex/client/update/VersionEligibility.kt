package com.elderex.client.update

/**
 * Where a listed version stands against the installed build. Android refuses to install a lower
 * version code over a higher one, so only [NEWER] can be offered as an update.
 */
enum class VersionEligibility {
    NEWER,
    INSTALLED,
    OLDER;

    companion object {
        fun of(versionCode: Int, installedVersionCode: Long): VersionEligibility = when {
            versionCode > installedVersionCode -> NEWER
            versionCode.toLong() == installedVersionCode -> INSTALLED
            else -> OLDER
        }
    }
}

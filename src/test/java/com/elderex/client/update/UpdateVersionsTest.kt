/*
 * Checks that UpdateIndex keeps one row per version code, newest first, each marked newer,
 * installed or older than the installed code, and that a completed download is expected to be in
 * the verifying phase.
 */
package com.elderex.client.update

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

class UpdateVersionsTest {
    private fun version(code: Int) = UpdateVersion(code, "1.$code", "https://example.test/$code.apk", 10L, "app-$code.apk")

    @Test
    fun onlyHigherVersionCodesAreOfferedAndRowsAreNewestFirst() {
        // Code 43 is listed twice but expected only once, and with 42 installed only 43 counts as
        // newer.
        val index = UpdateIndex(listOf(version(41), version(43), version(42), version(43)), installedVersionCode = 42L)
        assertEquals(listOf(43, 42, 41), index.rows.map { it.version.versionCode })
        assertEquals(
            listOf(VersionEligibility.NEWER, VersionEligibility.INSTALLED, VersionEligibility.OLDER),
            index.rows.map { it.eligibility },
        )
        assertEquals(43, index.latest?.version?.versionCode)
        // With 43 installed nothing is newer, so no latest version is offered.
        assertNull(index.copy(installedVersionCode = 43L).latest)
    }

    @Test
    fun aFinishedDownloadIsVerifiedBeforeItIsReady() {
        assertEquals(DownloadPhase.VERIFYING, DownloadPhase.of(UpdateDownloadStatus.COMPLETE))
        assertEquals(DownloadPhase.DOWNLOADING, DownloadPhase.of(UpdateDownloadStatus.RUNNING))
    }
}

/*
 * Checks that ArtifactMetadata given only a size defaults maxBytes to
 * ARTIFACT_DOWNLOAD_LIMIT_BYTES, which is 100 MiB.
 */
package com.elderex.client.domain

import org.junit.Assert.assertEquals
import org.junit.Test

class ArtifactMetadataTest {
    @Test
    fun artifactsDefaultToTheSharedDownloadLimit() {
        val metadata = ArtifactMetadata(sizeBytes = 10)
        assertEquals(100L * 1024 * 1024, metadata.maxBytes)
        assertEquals(ARTIFACT_DOWNLOAD_LIMIT_BYTES, metadata.maxBytes)
    }
}

/*
 * Tests that SentFileStore records persist in a directory. Every put goes through a new store
 * instance, and a record that shares a reference with an earlier one replaces it.
 */
package com.elderex.client.data.repository

import java.nio.file.Files
import org.junit.Assert.assertEquals
import org.junit.Test

class SentFileStoreTest {
    @Test
    fun recordsSurviveANewStoreAndASharedReferenceReplacesTheOld() {
        // A fresh temporary directory, so no earlier run's records are read.
        val dir = Files.createTempDirectory("sent").toFile()
        SentFileStore(dir).put("scope", SentFileRecord(listOf("ref1", "blob1"), "/a.txt", "a.txt", "text/plain", null))
        SentFileStore(dir).put("scope", SentFileRecord(listOf("blob2"), "/b.txt", "b.txt", null, "cache-b"))
        // "blob1" is also a reference of the first record, so this record replaces /a.txt.
        SentFileStore(dir).put("scope", SentFileRecord(listOf("blob1"), "/a2.txt", "a2.txt", null, null))
        val store = SentFileStore(dir)
        // The replacement is listed after /b.txt rather than in the old record's slot.
        assertEquals(listOf("/b.txt", "/a2.txt"), store.read("scope").map { it.remotePath })
        // Records are kept per scope, and an unknown scope reads as empty.
        assertEquals(emptyList<SentFileRecord>(), store.read("other scope"))
    }
}

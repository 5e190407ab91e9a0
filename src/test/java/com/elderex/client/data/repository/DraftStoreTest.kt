/*
 * Tests the pure draft functions putDraft, encodeDrafts, decodeDrafts and claimLegacyDrafts on
 * plain DraftRecord lists, with no Android or storage involved.
 */
package com.elderex.client.data.repository

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class DraftStoreTest {
    @Test
    fun putDraftReplacesPerOwnerAndBlankTextClears() {
        // Owner a's second draft for s1 replaces its first and moves to the end. Owner b's draft
        // is kept, so the order is "other owner", then "hello again".
        var records = putDraft(emptyList(), "s1", "hello", now = 1, owner = "a")
        records = putDraft(records, "s1", "other owner", now = 2, owner = "b")
        records = putDraft(records, "s1", "hello again", now = 3, owner = "a")
        assertEquals(listOf("other owner", "hello again"), records.map { it.text })
        // Text of a single space clears owner a's draft for s1 and leaves owner b's.
        assertEquals(listOf("other owner"), putDraft(records, "s1", " ", now = 4, owner = "a").map { it.text })
    }

    @Test
    fun encodeKeepsTheNewestFiftyTrimmedAndDecodeRoundTrips() {
        // Sixty records with updatedAt 1 to 60. Record 60 has 9,000 characters and the rest have
        // 5. A blank record is added with the highest updatedAt, 100.
        val records = (1..60).map { DraftRecord(v = 1, token = "t$it", text = "x".repeat(9_000).take(if (it == 60) 9_000 else 5), updatedAt = it.toLong()) } +
            DraftRecord(token = "blank", text = " ", updatedAt = 100)
        val decoded = decodeDrafts(encodeDrafts(records))
        // The blank record is dropped and only the 50 newest remain, newest first. That is why t60
        // leads even though the blank record is newer.
        assertEquals(50, decoded.size)
        assertEquals("t60", decoded.first().token)
        // The 9,000-character text comes back exactly MAX_DRAFT_CHARS long.
        assertEquals(MAX_DRAFT_CHARS, decoded.first().text.length)
        assertTrue(decoded.all { it.v == DRAFT_RECORD_VERSION })
    }

    @Test
    fun decodeDropsUnsupportedVersionsAndGarbage() {
        // Malformed JSON decodes to an empty list rather than throwing.
        assertEquals(emptyList<DraftRecord>(), decodeDrafts("{broken"))
        // The record with v 9 is skipped, and the v 1 record is kept.
        assertEquals(listOf("t1"), decodeDrafts("""[{"v":1,"token":"t1","text":"a"},{"v":9,"token":"t2","text":"b"}]""").map { it.token })
    }

    @Test
    fun claimLegacyDraftsAssignsOnlyOwnerless() {
        // Only the ownerless record is claimed by "me". The one owned by "o" keeps its owner.
        val claimed = claimLegacyDrafts(listOf(DraftRecord(token = "a", text = "x"), DraftRecord(token = "b", text = "y", owner = "o")), "me")
        assertEquals(listOf("me", "o"), claimed.map { it.owner })
    }
}

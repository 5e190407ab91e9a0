/*
 * Checks normalizeProjectPath: null or blank means no project, trailing slashes and backslashes
 * are trimmed, and a path of separators only keeps its first character.
 */
package com.elderex.client.domain

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

class ProjectPathTest {
    @Test
    fun blankIsNoProjectAndTrailingSeparatorsAreDropped() {
        assertNull(normalizeProjectPath(null))
        assertNull(normalizeProjectPath("   "))
        assertEquals("/home/me/app", normalizeProjectPath("/home/me/app//"))
        assertEquals("C:\\work\\app", normalizeProjectPath("C:\\work\\app\\"))
    }

    @Test
    fun aRootOfSeparatorsKeepsItsFirstCharacter() {
        assertEquals("/", normalizeProjectPath("///"))
        // Slash and backslash count alike, and the first one is kept.
        assertEquals("\\", normalizeProjectPath("\\/"))
    }
}

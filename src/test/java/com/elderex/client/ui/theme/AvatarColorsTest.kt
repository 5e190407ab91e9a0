/*
 * Checks the avatar colour helpers. avatarColorArgb maps each name, null included, to a fixed
 * palette entry. avatarOutlineColorArgb returns the fill unchanged when it already stands out
 * against the surface, and otherwise a replacement that reaches AVATAR_OUTLINE_MIN_CONTRAST
 * against DarkSurface or LightSurface.
 */
package com.elderex.client.ui.theme

import androidx.compose.ui.graphics.Color
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class AvatarColorsTest {
    @Test
    fun avatarColorIsStablePerNameAndAlwaysFromThePalette() {
        // The edge cases are null, empty, case variants, a non-Latin name and a 500-character
        // name, plus fifty generated names, so that the spread check below has enough inputs to
        // reach half the palette.
        val names = listOf(null, "", "default", "alice", "Alice", "研究员", "a".repeat(500)) + (1..50).map { "p$it" }
        for (name in names) {
            assertEquals(avatarColorArgb(name), avatarColorArgb(name))
            assertTrue(avatarColorArgb(name) in avatarPalette)
        }
        assertEquals(avatarColorArgb(""), avatarColorArgb(null))
        // Names spread over the palette rather than collapsing onto one entry.
        assertTrue(names.map(::avatarColorArgb).toSet().size >= avatarPalette.size / 2)
    }

    @Test
    fun outlineKeepsAColourThatStandsOutAndMovesOneThatDoesNot() {
        // A mid-tone indigo contrasts with both surfaces, so it is kept on both.
        val indigo = 0xFF5B6CF0.toInt()
        assertEquals(indigo, avatarOutlineColorArgb(indigo, dark = false))
        assertEquals(indigo, avatarOutlineColorArgb(indigo, dark = true))

        // A dark navy is replaced only on the dark surface, and the pale yellow below only on the
        // light one.
        val navy = 0xFF101830.toInt()
        val onDark = avatarOutlineColorArgb(navy, dark = true)
        assertNotEquals(navy, onDark)
        assertTrue(contrast(Color(onDark), DarkSurface) >= AVATAR_OUTLINE_MIN_CONTRAST)
        assertEquals(navy, avatarOutlineColorArgb(navy, dark = false))

        val pale = 0xFFF3E9A0.toInt()
        val onLight = avatarOutlineColorArgb(pale, dark = false)
        assertNotEquals(pale, onLight)
        assertTrue(contrast(Color(onLight), LightSurface) >= AVATAR_OUTLINE_MIN_CONTRAST)
        assertEquals(pale, avatarOutlineColorArgb(pale, dark = true))
    }
}

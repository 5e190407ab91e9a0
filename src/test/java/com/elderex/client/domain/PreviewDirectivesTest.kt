/*
 * Checks the preview directive helpers. A frame height is parsed and clamped to the card bounds,
 * and a target resolves to a web address or to a file path against a working directory. Text with
 * no directive is left as it is, and a file target has a display name.
 */
package com.elderex.client.domain

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

class PreviewDirectivesTest {
    @Test
    fun frameHeightIsParsedAndClampedToTheCardBounds() {
        assertNull(previewFrameHeight(null))
        // Non-numeric text gives null rather than a clamped value.
        assertNull(previewFrameHeight("tall"))
        assertEquals(500, previewFrameHeight(" 500 "))
        // Numbers outside the bounds are clamped, not rejected; whitespace around a number is
        // trimmed first.
        assertEquals(PREVIEW_MIN_HEIGHT, previewFrameHeight("10"))
        assertEquals(PREVIEW_MAX_HEIGHT, previewFrameHeight("5000"))
    }

    @Test
    fun webAddressesStayWebAndBlankTargetsResolveToNothing() {
        // Whitespace and backticks around a target are stripped; a web address becomes Web with
        // its text, scheme case kept, and needs no working directory.
        assertEquals(PreviewTarget.Web("https://example.org/a"), resolvePreviewTarget(" `https://example.org/a` ", "/w"))
        assertEquals(PreviewTarget.Web("HTTP://example.org"), resolvePreviewTarget("HTTP://example.org", null))
        // Blank targets, and targets left empty once the backticks go, resolve to null.
        assertNull(resolvePreviewTarget("  ", "/w"))
        assertNull(resolvePreviewTarget("``", "/w"))
    }

    @Test
    fun filePathsKeepAbsoluteAndFileUrlsAndResolveRelativeAgainstCwd() {
        // A file URL becomes its path, and an absolute path ignores the working directory.
        assertEquals("/tmp/site/index.html", (resolvePreviewTarget("file:///tmp/site/index.html", "/w") as PreviewTarget.File).path)
        assertEquals("/abs/page.html", (resolvePreviewTarget("/abs/page.html", "/w") as PreviewTarget.File).path)
        // Without a working directory the relative path is kept as written.
        assertEquals("out/page.html", (resolvePreviewTarget("out/page.html", " ") as PreviewTarget.File).path)
        // ".." climbs out of the working directory.
        assertEquals("/", (resolvePreviewTarget("..", "/w") as PreviewTarget.File).path)
        // isHtml is decided with the query and fragment ignored.
        assertTrue((resolvePreviewTarget("out/page.html?x=1#top", null) as PreviewTarget.File).isHtml)
    }

    @Test
    fun textWithoutADirectiveIsLeftAlone() {
        val text = "A reply with `code` and no preview."
        // With no directive, segmenting returns null rather than one plain segment.
        assertNull(segmentPreviewDirectives(text))
        assertTrue(previewDirectives(text).isEmpty())
        assertEquals(text, withoutPreviewDirectives(text))
    }

    @Test
    fun fileTargetNameIsTheLastSegmentOrTheWholePath() {
        // The name is the text after the last slash; when that is empty, as for "docs/", the whole
        // path is used.
        assertEquals("index.html", PreviewTarget.File("/site/index.html", true).name)
        assertEquals("docs/", PreviewTarget.File("docs/", false).name)
    }
}

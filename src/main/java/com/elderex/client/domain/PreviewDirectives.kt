/*
 * Finds `::preview` directives in Markdown text, checks each against a GFM parse tree, removes the
 * ones that can be placed safely, and splits what remains into prose and preview segments.
 * candidates reads attributes into PreviewDirective values. segmentPreviewDirectives asks
 * placement for each candidate what to delete and where the preview goes, deletes those ranges,
 * then cuts the shortened text at the shifted insertion points. previewDirectives and
 * withoutPreviewDirectives each keep one kind of segment. resolvePreviewTarget separately turns a
 * directive's file value into a web or file target.
 */
package com.elderex.client.domain

import java.net.URI
import org.intellij.markdown.IElementType
import org.intellij.markdown.MarkdownElementTypes
import org.intellij.markdown.ast.ASTNode
import org.intellij.markdown.flavours.gfm.GFMFlavourDescriptor
import org.intellij.markdown.parser.MarkdownParser

const val PREVIEW_DEFAULT_HEIGHT = 280
const val PREVIEW_MIN_HEIGHT = 120
const val PREVIEW_MAX_HEIGHT = 1200

private const val DIRECTIVE_BODY_MAX = 2048

private const val JS_SPACE = ""

private val DIRECTIVE = Regex("")

private val ATTRIBUTE = Regex("", RegexOption.IGNORE_CASE)
private val AUTOLINK_ATTRIBUTE = Regex("^<(https?://[^<>\\s]+)>$", RegexOption.IGNORE_CASE)
private val HTML_FILE = Regex("", RegexOption.IGNORE_CASE)
private val WEB_ADDRESS = Regex("^https?://", RegexOption.IGNORE_CASE)
private val LEADING_BLANK_LINES = Regex("")
private val LEADING_SPACES = Regex("")

/**
 * Returns null for null, blank or non-integer input and otherwise clamps, so "50" gives 120 and "
 * 5000 " gives 1200.
 */
fun previewFrameHeight(raw: String?): Int? {
    val value = raw?.trim()?.toIntOrNull() ?: return null
    return value.coerceIn(PREVIEW_MIN_HEIGHT, PREVIEW_MAX_HEIGHT)
}

private data class Candidate(
    val range: IntRange,
    val directive: PreviewDirective,
)

/**
 * insertAt is a source offset; it is mapped into the stripped text later.
 */
private data class Placement(
    val candidate: Candidate,
    // Consume an entire directive-only source line, or only the directive.
    val removed: IntRange,
    val insertAt: Int,
)

/**
 * Keys are lowercased, and a repeated key keeps its first position but takes the last value; a
 * match with neither group 2 nor group 3 gives an empty value.
 */
private fun attributes(body: String?): Map<String, String> {
    if (body.isNullOrEmpty()) return emptyMap()
    val result = linkedMapOf<String, String>()
    ATTRIBUTE.findAll(body).forEach { match ->
        val raw = match.groups[2]?.value ?: match.groups[3]?.value.orEmpty()
        // Values written as `<https://...>` autolinks are unwrapped.
        result[match.groupValues[1].lowercase()] =
            AUTOLINK_ATTRIBUTE.find(raw)?.groupValues?.get(1) ?: raw
    }
    return result
}

private fun candidates(text: String): List<Candidate> {
    // Cheap substring test that avoids running the regex on most messages.
    if ("::preview" !in text) return emptyList()
    val result = mutableListOf<Candidate>()
    DIRECTIVE.findAll(text).forEach { match ->
        if (match.groupValues[1] != "preview") return@forEach
        val body = match.groups[2]?.value
        // A match without a body that is directly followed by '{' is not taken as a directive.
        if (body == null && text.getOrNull(match.range.last + 1) == '{') return@forEach
        val attrs = attributes(body)
        val file = attrs["file"]?.trim().orEmpty()
        // A directive needs a non-blank file attribute; height is optional and may end up null.
        if (file.isEmpty()) return@forEach
        result += Candidate(match.range, PreviewDirective(file, previewFrameHeight(attrs["height"])))
    }
    return result
}

/**
 * Returns null when there are no candidates, when parsing throws, or when no candidate can be
 * placed; callers treat null as nothing to split.
 */
fun segmentPreviewDirectives(text: String): List<PreviewSegment>? {
    val found = candidates(text)
    if (found.isEmpty()) return null
    val root = runCatching {
        MarkdownParser(GFMFlavourDescriptor()).buildMarkdownTreeFromString(text)
    }.getOrNull() ?: return null

    val placements = found.mapNotNull { placement(text, root, it) }
    if (placements.isEmpty()) return null
    val removals = placements.map { it.removed }.sortedBy { it.first }
    // Maps a source offset into the stripped text by subtracting every removal that ends before
    // it: with removals 3..5 and 10..12, position 15 becomes 15 - 3 - 3 = 9.
    fun shifted(position: Int): Int =
        position - removals.filter { it.last < position }.sumOf { it.last - it.first + 1 }

    // Delete from the back so earlier ranges keep their offsets.
    val stripped = StringBuilder(text).apply {
        removals.asReversed().forEach { range -> delete(range.first, range.last + 1) }
    }.toString()

    val segments = mutableListOf<PreviewSegment>()
    var cursor = 0
    // Emits the stripped text from cursor to until, trimmed at both ends, and skips it if blank;
    // cursor always advances.
    fun prose(until: Int) {
        if (until <= cursor) return
        val value = stripped.substring(cursor, until)
            .replace(LEADING_BLANK_LINES, "")
            .replace(LEADING_SPACES, "")
            .trimEnd()
        if (value.isNotBlank()) segments += PreviewSegment.Prose(value)
        cursor = until
    }

    // Ties on insertAt keep source order; coerceIn stops the cursor from moving backwards when
    // removals overlap.
    placements.sortedWith(compareBy({ it.insertAt }, { it.candidate.range.first })).forEach { placement ->
        prose(shifted(placement.insertAt).coerceIn(cursor, stripped.length))
        segments += PreviewSegment.Preview(placement.candidate.directive)
    }
    prose(stripped.length)
    return segments
}

/**
 * Rejects directives that touch code or HTML nodes, that are not inside a paragraph, or that share
 * a paragraph with nested markup extending past the directive.
 */
private fun placement(text: String, root: ASTNode, candidate: Candidate): Placement? {
    val start = candidate.range.first
    val end = candidate.range.last + 1
    var unsafe = false
    var containingParagraph: ASTNode? = null
    var directiveBlock: ASTNode? = null

    fun walk(node: ASTNode, depth: Int) {
        if (unsafe) return
        // Only nodes overlapping the half-open range start until end are visited.
        if (node.startOffset >= end || node.endOffset <= start) return
        val covers = node.startOffset <= start && node.endOffset >= end
        val insideDirective = node.startOffset >= start && node.endOffset <= end
        if (node.type in CODE_TYPES) {
            unsafe = true
            return
        }
        if (node.type == MarkdownElementTypes.PARAGRAPH && covers) {
            containingParagraph = node
        } else if (containingParagraph != null && node.children.isNotEmpty() && !insideDirective) {
            unsafe = true
            return
        }
        // Records the top-level block that fully covers the directive.
        if (depth == 1 && covers) directiveBlock = node
        node.children.forEach { walk(it, depth + 1) }
    }

    root.children.forEach { walk(it, depth = 1) }
    val placedIn = directiveBlock
    if (unsafe || containingParagraph == null || placedIn == null) return null
    // A directive in a top-level paragraph is cut out alone and the preview goes exactly where it
    // stood.
    if (containingParagraph === placedIn) {
        return Placement(candidate, candidate.range, start)
    }

    val lineStart = text.lastIndexOf('\n', startIndex = start - 1) + 1
    val rawLineEnd = text.indexOf('\n', startIndex = end)
    val lineEnd = if (rawLineEnd >= 0) rawLineEnd else text.length
    // The directive owns its line when only whitespace surrounds it on that line.
    val ownsSourceLine = text.substring(lineStart, start).isBlank() && text.substring(end, lineEnd).isBlank()
    val removed = when {
        // An owned line loses its trailing newline; on the last line the preceding newline goes
        // instead, e.g. "a\n::preview" removes from offset 1.
        ownsSourceLine && lineEnd < text.length -> lineStart..lineEnd
        ownsSourceLine -> (if (lineStart > 0) lineStart - 1 else 0)..<lineEnd
        else -> candidate.range
    }
    // The preview follows the whole enclosing block, such as a list, but never lands before the
    // end of what was removed.
    return Placement(candidate, removed, insertAt = placedIn.endOffset.coerceAtLeast(removed.last + 1))
}

fun previewDirectives(text: String): List<PreviewDirective> =
    if ("::preview" !in text) emptyList()
    else segmentPreviewDirectives(text).orEmpty().filterIsInstance<PreviewSegment.Preview>().map { it.directive }

/**
 * Joins prose with blank lines, or returns the text unchanged when nothing was split.
 */
fun withoutPreviewDirectives(text: String): String =
    segmentPreviewDirectives(text)?.filterIsInstance<PreviewSegment.Prose>()?.joinToString("\n\n") { it.text } ?: text

fun resolvePreviewTarget(file: String, cwd: String?): PreviewTarget? {
    val raw = file.trim().removePrefix("`").removeSuffix("`").trim()
    if (raw.isEmpty()) return null
    if (WEB_ADDRESS.containsMatchIn(raw)) return PreviewTarget.Web(raw)
    val path = when {
        raw.startsWith("file://", ignoreCase = true) -> runCatching { URI(raw).path }.getOrNull() ?: raw.substring(7)
        raw.startsWith("/") -> raw
        !cwd.isNullOrBlank() -> joinPath(cwd, raw)
        else -> raw
    }
    if (path.isBlank()) return null
    return PreviewTarget.File(path, HTML_FILE.containsMatchIn(raw.substringBefore('?').substringBefore('#')))
}

/**
 * Skips empty and "." segments, and ".." never climbs above the root; the result always starts
 * with "/".
 */
private fun joinPath(base: String, relative: String): String {
    val parts = base.split(*charArrayOf()).filterNotTo(mutableListOf(), String::isEmpty)
    relative.split(*charArrayOf()).forEach { segment ->
        when (segment) {
            "", "." -> Unit
            ".." -> if (parts.isNotEmpty()) parts.removeAt(parts.lastIndex)
            else -> parts += segment
        }
    }
    return "/" + parts.joinToString("/")
}

// Directives touching any of these node types are left in place.
private val CODE_TYPES: Set<IElementType> = setOf(
    MarkdownElementTypes.CODE_SPAN,
    MarkdownElementTypes.CODE_FENCE,
    MarkdownElementTypes.CODE_BLOCK,
    MarkdownElementTypes.HTML_BLOCK,
)

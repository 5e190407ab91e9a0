package com.elderex.client.ui.chat

import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.LinkAnnotation
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.TextLinkStyles
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.style.TextDecoration

private val WEB_ADDRESS = Regex("""https?://[^\s<>"'`]+""", RegexOption.IGNORE_CASE)
private const val TRAILING_PUNCTUATION = ".,;:!?'\")]}>。，；：！？）"

/**
 * The web addresses in a user's [text]. Punctuation that ends a sentence is not part of an address, nor is a
 * closing bracket the address did not open ("(see https://a.org/x)" links https://a.org/x).
 */
internal fun userUrlLinks(text: String): List<UserUrlLink> = WEB_ADDRESS.findAll(text).mapNotNull { match ->
    var url = match.value
    while (url.isNotEmpty() && url.last() in TRAILING_PUNCTUATION) {
        val last = url.last()
        val opener = when (last) { ')' -> '('; ']' -> '['; '}' -> '{'; else -> null }
        // A bracket the address opened itself stays: https://en.wikipedia.org/wiki/A_(b)
        if (opener != null && url.count { it == opener } >= url.count { it == last }) break
        url = url.dropLast(1)
    }
    url.takeIf { it.substringAfter("://").isNotEmpty() }?.let { UserUrlLink(match.range.first, match.range.first + it.length, it) }
}.toList()

/** A user's [text] with its web addresses underlined; a tap opens one in the browser. */
internal fun userLinkedText(text: AnnotatedString): AnnotatedString = buildAnnotatedString {
    append(text)
    val style = TextLinkStyles(SpanStyle(textDecoration = TextDecoration.Underline))
    userUrlLinks(text.text).forEach { addLink(LinkAnnotation.Url(it.url, style), it.start, it.endExclusive) }
}

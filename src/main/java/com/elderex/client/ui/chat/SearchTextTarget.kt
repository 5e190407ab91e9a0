/*
 * Tracks where the search-focus mark sits in one laid-out text, so the text can be scrolled to it.
 * The owner attaches modifier to the text and passes each layout result to onTextLayout. rectangle
 * and placed are Compose state, so readers recompose when they change. When the target is
 * disabled, both states keep their initial values.
 */
package com.elderex.client.ui.chat

import androidx.compose.foundation.relocation.BringIntoViewRequester
import androidx.compose.foundation.relocation.bringIntoViewRequester
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.text.TextLayoutResult

class SearchTextTarget(private val enabled: Boolean) {
    val requester = BringIntoViewRequester()
    var rectangle by mutableStateOf<Rect?>(null)
        private set
    var placed by mutableStateOf(false)
        private set

    val modifier: Modifier =
        if (enabled) {
            Modifier
                .bringIntoViewRequester(requester)
                .onGloballyPositioned { placed = true }
        } else {
            Modifier
        }

    // Records the bounds of the first search-focus annotation in the laid-out text.
    fun onTextLayout(result: TextLayoutResult) {
        if (!enabled) return
        val text = result.layoutInput.text
        // Only the first annotation counts; one that starts at the end of the text has no glyphs,
        // so it is dropped and rectangle becomes null.
        val mark =
            text.getStringAnnotations(
                "hr-search-focus",
                start = 0,
                end = text.length,
            ).firstOrNull()?.takeIf { it.start < text.length }
        // The bounds are in the text's own layout coordinates and cover every line the range
        // spans.
        rectangle = mark?.let { result.getPathForRange(it.start, it.end).getBounds() }
    }
}

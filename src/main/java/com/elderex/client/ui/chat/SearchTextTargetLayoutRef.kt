/*
 * Adapts a SearchTextTarget into a plain TextLayoutResult callback function.
 */
package com.elderex.client.ui.chat

import androidx.compose.ui.text.TextLayoutResult

internal class SearchTextTargetLayoutRef(
    private val target: SearchTextTarget,
) : (TextLayoutResult) -> Unit {
    /**
     * Every layout result is forwarded unchanged to the target.
     */
    override fun invoke(layout: TextLayoutResult) {
        target.onTextLayout(layout)
    }
}

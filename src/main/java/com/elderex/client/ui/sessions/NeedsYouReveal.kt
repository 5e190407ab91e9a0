package com.elderex.client.ui.sessions

/** What the list does when sessions newly need the user. */
enum class NeedsYouReveal { SHOW_PILL, SCROLL_TO_TOP, NONE }

/**
 * Newcomers to the "Needs you" section scroll a resting list at its top into view; a list the
 * user scrolled down, or is scrolling, keeps its place and gets the pill instead.
 */
fun needsYouRevealAction(
    previous: Set<String>,
    current: Set<String>,
    firstVisibleIndex: Int,
    scrolling: Boolean,
): NeedsYouReveal = when {
    (current - previous).isEmpty() -> NeedsYouReveal.NONE
    scrolling || firstVisibleIndex > 0 -> NeedsYouReveal.SHOW_PILL
    else -> NeedsYouReveal.SCROLL_TO_TOP
}

/*
 * Embeds a page that consumes every touch itself: a drag judged horizontal scrolls the page
 * through injected JavaScript, and a short, still touch is replayed to the base WebView as a
 * native tap before onPageTap runs. Other drags and multi-finger gestures never reach the page.
 * The private fields hold per-gesture state, which each ACTION_DOWN resets.
 */
package com.elderex.client.ui.chat

import android.content.Context
import android.view.MotionEvent
import android.view.ViewConfiguration
import android.webkit.WebView
import kotlin.math.abs
import kotlin.math.roundToInt

internal class InlinePreviewWebView(context: Context, private val onPageTap: () -> Unit) : WebView(context) {
    private val slop = ViewConfiguration.get(context).scaledTouchSlop
    private var startX = 0f
    private var startY = 0f
    private var lastX = 0f
    private var tap = false
    private var horizontal = false
    override fun onTouchEvent(event: MotionEvent): Boolean {
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> { startX = event.x; lastX = event.x; startY = event.y; tap = true; horizontal = false }
            MotionEvent.ACTION_MOVE -> {
                val dx = event.x - startX; val dy = event.y - startY
                // The gesture is classified once, on the first move past slop, because tap is
                // cleared here.
                if (tap && (abs(dx) > slop || abs(dy) > slop)) {
                    tap = false
                    horizontal = inlinePreviewHorizontal(dx, dy, slop)
                    if (horizontal) parent?.requestDisallowInterceptTouchEvent(true)
                }
                // A finger moving from x 200 to 180 scrolls by +20 pixels.
                if (horizontal) { scrollPreview(lastX - event.x); lastX = event.x }
            }
            MotionEvent.ACTION_UP,
            MotionEvent.ACTION_CANCEL -> {
                if (event.actionMasked == MotionEvent.ACTION_UP && tap &&
                    abs(event.x - startX) <= slop && abs(event.y - startY) <= slop &&
                    event.eventTime - event.downTime < ViewConfiguration.getLongPressTimeout()
                ) dispatchPageTap(event)
                tap = false; horizontal = false
                parent?.requestDisallowInterceptTouchEvent(false)
            }
            // A second finger stops both tap and scroll until the next down.
            MotionEvent.ACTION_POINTER_DOWN -> { tap = false; horizontal = false }
        }
        return true
    }
    private fun scrollPreview(pixels: Float) {
        val density = resources.displayMetrics.density
        val x = (startX / density).roundToInt(); val y = (startY / density).roundToInt()
        // At density 3, a 30 px drag becomes 10 CSS pixels, while 1 px rounds to 0 and returns
        // early.
        val dx = (pixels / density).roundToInt()
        if (dx == 0) return
        // Scrolls the nearest horizontally scrollable ancestor of the element at the start point
        // whose scrollLeft actually moves, else the document.
        evaluateJavascript(
            "(function(){var el=document.elementFromPoint($x,$y),root=document.scrollingElement;" +
                "while(el&&el!==root){if(/^(auto|scroll|overlay)$/.test(getComputedStyle(el).overflowX)" +
                "&&el.scrollWidth>el.clientWidth){var old=el.scrollLeft;el.scrollLeft+=($dx);" +
                "if(old!==el.scrollLeft)return;}el=el.parentElement;}if(root)root.scrollLeft+=($dx);})()",
            null
        )
    }

    private fun dispatchPageTap(up: MotionEvent) {
        // The copy keeps the up event's position and times, and only its action changes.
        val down = MotionEvent.obtain(up)
        try {
            down.action = MotionEvent.ACTION_DOWN
            super.onTouchEvent(down)
            super.onTouchEvent(up)
            // The embedded page receives a native WebView tap, including the
            // link default action.
            onPageTap()
        } finally { down.recycle() }
    }
}

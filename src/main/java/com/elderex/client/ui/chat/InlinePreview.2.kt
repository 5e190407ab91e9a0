/*
 * Shows an HTML snippet in an Android WebView inside Compose and reports the page's content height
 * back to the caller. A render key is made anew whenever the HTML, theme or text zoom changes. It
 * scopes all per-page state, the WebView and both effects, so any such change discards the old
 * view and starts a fresh load. One effect reports a timeout if loading never finishes. The other
 * effect waits for loading, then runs a height script on a backoff schedule, and restarts when the
 * layout revision or frame width changes.
 */
package com.elderex.client.ui.chat

import android.webkit.WebView
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.viewinterop.AndroidView
import kotlinx.coroutines.delay
import java.util.UUID
import kotlin.math.ceil
import kotlin.math.roundToInt

// Points in time (ms) at which the page height is measured once loading has finished.
private val MEASURE_SCHEDULE_MS = longArrayOf(0L, 60L, 160L, 320L, 600L, 1000L, 1600L, 2600L, 4000L)

// Renders [html] in a WebView and reports its measured height through [onHeight].
@Composable
internal fun PreviewFrame(
    html: String,
    interactive: Boolean,
    onHeight: (Int) -> Unit,
    onFailure: (String) -> Unit,
    onLink: (String) -> Unit,
    modifier: Modifier = Modifier,
) {
    val theme = rememberPreviewTheme()
    val textScale = LocalDensity.current.fontScale
    // A font scale of 1.3 gives a text zoom of 130; because it feeds the render key, changing the
    // system font size reloads the page.
    val textZoom = (textScale * 100f).roundToInt()
    // A random key gives every input change a distinct identity for key() and the effects below.
    val renderKey = remember(html, theme, textZoom) { UUID.randomUUID().toString() }
    val markup = remember(renderKey) {
        inlinePreviewDocument(html, previewThemePrelude(theme)).toByteArray()
    }
    val loaded = remember(renderKey) { mutableStateOf(false) }
    val layoutRevision = remember(renderKey) { mutableIntStateOf(0) }
    val frameWidth = remember(renderKey) { mutableIntStateOf(0) }
    val currentWeb = remember(renderKey) { mutableStateOf<WebView?>(null) }
    // Keeping the latest callbacks in updated state lets the running effects and the WebView call
    // them without restarting when the caller passes new lambdas.
    val currentOnHeight = rememberUpdatedState(onHeight)
    val currentOnFailure = rememberUpdatedState(onFailure)
    val currentOnLink = rememberUpdatedState(onLink)

    // A page that has not finished loading within 10 s is reported as a failure.
    LaunchedEffect(renderKey) {
        delay(10_000L)
        if (!loaded.value) currentOnFailure.value("load timed out")
    }

    // Re-measure the page height at each point of the schedule.
    LaunchedEffect(renderKey, loaded.value, layoutRevision.intValue, frameWidth.intValue) {
        // Nothing is measured until the page is loaded; the effect restarts once loaded becomes
        // true.
        if (!loaded.value) return@LaunchedEffect
        var waitedUntil = 0L
        for (at in MEASURE_SCHEDULE_MS) {
            // Schedule entries are absolute times, so each delay is the gap since the previous
            // one: 0, 60, 100, 160 ms and so on, about 4 s in total.
            delay(at - waitedUntil)
            waitedUntil = at
            // The view is cleared on release, so a loop that outlives its view stops here.
            val view = currentWeb.value ?: return@LaunchedEffect
            // Interactive content wider than the frame is zoomed once to fit its width; the
            // stored factor is reused on later passes so the measured height stays stable.
            val measure = if (interactive) {
                "(function(){try{var d=document.documentElement,b=document.body;if(!d||!b)"
                    .plus("return -1;if(!window.__hermesPreviewZoom){var vw=d.clientWidth,k=b.children,l=Infinity,r=0;for(var i=0;i<k.length;i++){var x=k[i].getBoundingClientRect();if(x.width===0&&x.height===0)continue;if(x.left<l)l=x.left;if(x.right>r)r=x.right}var cw=Math.max(r>l?r-l:0,d.scrollWidth);")
                    .plus("if(vw>0&&cw>vw+4){window.__hermesPreviewZoom=vw/cw;b.style.setProperty(")
                    .plus("\"zoom\",String(vw/cw),\"important\")}}var z=window.__hermesPreviewZoom||1;return Math.ceil(Math.max(d.scrollHeight,b.scrollHeight*z))}catch(e){return -1}})()")
            } else INLINE_PREVIEW_HEIGHT_SCRIPT
            // Results that don't parse or aren't positive, including the script's -1, are dropped;
            // 812.3 is reported as 813.
            view.evaluateJavascript(measure) { raw ->
                raw?.toDoubleOrNull()?.takeIf { it > 0.0 }?.let { currentOnHeight.value(ceil(it).toInt()) }
            }
        }
    }

    // key() makes AndroidView build a new WebView through the factory whenever renderKey changes.
    key(renderKey) {
        AndroidView(
            factory = { context ->
                createPreviewWebView(
                    context,
                    interactive,
                    layoutRevision,
                    textZoom,
                    renderKey,
                    markup,
                    currentWeb,
                    loaded,
                    currentOnFailure,
                    currentOnLink,
                )
            },
            modifier = modifier
                .onSizeChanged { frameWidth.intValue = it.width },
            onRelease = { view ->
                if (currentWeb.value === view) currentWeb.value = null
                view.stopLoading()
                view.destroy()
            },
        )
    }
}

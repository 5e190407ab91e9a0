/*
 * Turns assistant replies into prose and HTML preview blocks and prepares each preview for an
 * isolated WebView. inlinePreviewDocument wraps the preview HTML into a full page: a doctype, then
 * a theme stylesheet from previewThemePrelude built with rememberPreviewTheme, then a script stub,
 * then the author markup. isolateForPreview sets up the WebView with storage, file, content,
 * network and permission access turned off. The JavaScript measuring snippets report the page
 * height back to the host so it can size the view. Load failures are mapped to AppError values.
 */
package com.elderex.client.ui.chat

import android.view.View
import android.webkit.CookieManager
import android.webkit.PermissionRequest
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.luminance
import com.elderex.client.data.error.AppError
import com.elderex.client.data.error.AppErrorCode
import com.elderex.client.data.error.artifactDownloadError
import com.elderex.client.data.repository.InlinePreviewTooLargeException
import com.elderex.client.domain.PreviewSegment
import com.elderex.client.domain.segmentPreviewDirectives
import java.util.Locale
import kotlin.math.abs
import kotlin.math.roundToInt

private const val INLINE_MIN_HEIGHT = 48

/**
 * Equals 16 MiB, or 16,777,216 bytes. It is typed Long so it compares directly with byte counts
 * held as Long.
 */
const val INLINE_PREVIEW_MAX_BYTES = 16L * 1024 * 1024

/**
 * Placed after the prelude and before the author markup. window.hermes.send always resolves to
 * ok:false: the error is "undelivered" for a non-blank string and "invalid" otherwise. A
 * capture-phase click listener sends the data-hermes-send value of the nearest such element
 * through send, so a page's scripts always get an answer and nothing leaves the page.
 */
private const val INTENT_STUB =
    "<script>(function(){" +
        "function send(p){return Promise.resolve(typeof p===\"string\"&&p.trim()?{ok:false,error:\"undelivered\"}:{ok:false,error:\"invalid\"})}" +
        "window.hermes={send:send,maxLength:500};" +
        "addEventListener(\"click\",function(e){var el=e.target&&e.target.closest?e.target.closest(\"[data-hermes-send]\"):null;if(el)send(el.getAttribute(\"data-hermes-send\")||\"\")},true)" +
        "})()</script>"

/**
 * Sandboxes the page with scripts allowed and denies every fetch. It permits inline and eval
 * scripts and inline styles, takes images and media only from data: or blob:, and takes fonts only
 * from data:.
 */
const val PREVIEW_CONTENT_SECURITY_POLICY =
    "sandbox allow-scripts; default-src 'none'; script-src 'unsafe-inline' 'unsafe-eval'; style-src 'unsafe-inline'; img-src data: blob:; font-src data:; media-src data: blob:; connect-src 'none'; form-action 'none'; base-uri 'none'"

/**
 * Uses the reserved .invalid top-level domain, which never resolves to a real host.
 */
private const val PREVIEW_HOST = "preview.hermes.invalid"

/**
 * Ten seconds.
 */
private const val PREVIEW_LOAD_TIMEOUT_MS = 10_000L

// Returns the page height in CSS pixels, zooming wide content down to the viewport once; -1 on failure.
const val PREVIEW_MEASURE_SCRIPT =
    "(function(){try{var d=document.documentElement,b=document.body;if(!d||!b)return -1;if(!window.__hermesPreviewZoom){var vw=d.clientWidth,k=b.children,l=Infinity,r=0;for(var i=0;i<k.length;i++){var x=k[i].getBoundingClientRect();if(x.width===0&&x.height===0)continue;if(x.left<l)l=x.left;if(x.right>r)r=x.right}var cw=Math.max(r>l?r-l:0,d.scrollWidth);if(vw>0&&cw>vw+4){window.__hermesPreviewZoom=vw/cw;b.style.setProperty(\"zoom\",String(vw/cw),\"important\")}}var z=window.__hermesPreviewZoom||1;return Math.ceil(Math.max(d.scrollHeight,b.scrollHeight*z))}catch(e){return -1}})()"

/**
 * Nine offsets from 0 to 4000 ms. The gaps between them grow from 60 ms to 1400 ms, so early
 * checks are dense and later ones are sparse.
 */
private val MEASURE_SCHEDULE_MS = longArrayOf(0L, 60L, 160L, 320L, 600L, 1000L, 1600L, 2600L, 4000L)

/**
 * Defaults to null, so composables outside a provider see no host. Because the local is static,
 * changing the provided host recomposes the whole subtree beneath it.
 */
val LocalInlinePreviewHost: ProvidableCompositionLocal<InlinePreviewHost?> = staticCompositionLocalOf { null }

/**
 * Anchored to the start of the text. It allows an optional BOM, whitespace and any number of HTML
 * comments, then one doctype, in any case. For "<!-- a --><!DOCTYPE html><p>", it matches up to
 * and including "<!DOCTYPE html>".
 */
private val LEADING_DOCTYPE =
    Regex("""^\uFEFF?\s*(?:<!--[\s\S]*?-->\s*)*<!doctype[^>]*>""", RegexOption.IGNORE_CASE)

// Returns the bottom of the painted content in CSS pixels, or -1 without a body.
val INLINE_PREVIEW_HEIGHT_SCRIPT = """
    (function() {
        const body = document.body;
        if (!body) return -1;
        const bodyStyle = getComputedStyle(body);
        const range = document.createRange();
        let bottom = 0;
        let fixedBottom = 0;
        function measure(container) {
            for (const node of container.childNodes) {
                if (node.nodeType === Node.TEXT_NODE && node.textContent.trim()) {
                    range.selectNodeContents(node);
                    bottom = Math.max(bottom, range.getBoundingClientRect().bottom);
                }
                if (node.nodeType !== Node.ELEMENT_NODE) continue;
                const style = getComputedStyle(node);
                if (style.display === "none") continue;
                if (style.display === "contents") {
                    measure(node);
                    continue;
                }
                const box = node.getBoundingClientRect();
                if (!box.height && !box.width) continue;
                if (style.position === "fixed") {
                    fixedBottom = Math.max(fixedBottom, box.height, box.bottom);
                    continue;
                }
                const viewportWrapper = node.childElementCount > 0 &&
                    Math.abs(box.height - innerHeight) <= 1 &&
                    style.overflowY === "visible" && style.backgroundColor === "rgba(0, 0, 0, 0)" &&
                    style.backgroundImage === "none" && node.getClientRects().length === 1 &&
                    ["Top", "Right", "Bottom", "Left"].every(side => !parseFloat(style["border" + side + "Width"])) &&
                    getComputedStyle(node, "::before").content === "none" &&
                    getComputedStyle(node, "::after").content === "none";
                if (viewportWrapper) {
                    const previous = bottom;
                    measure(node);
                    if (bottom > previous) {
                        bottom += (parseFloat(style.paddingBottom) || 0) +
                            Math.max(0, parseFloat(style.marginBottom) || 0);
                    }
                    continue;
                }
                const overflow = style.overflowY === "visible"
                    ? Math.max(0, node.scrollHeight - node.clientHeight) : 0;
                bottom = Math.max(bottom, box.bottom + Math.max(overflow, parseFloat(style.marginBottom) || 0));
            }
        }
        measure(body);
        if (!bottom) {
            // A document without flow content can still paint the chart itself.
            const painted = bodyStyle.backgroundImage !== "none" ||
                bodyStyle.backgroundColor !== "rgba(0, 0, 0, 0)" ||
                getComputedStyle(body, "::before").content !== "none" ||
                getComputedStyle(body, "::after").content !== "none";
            return Math.ceil(Math.max(1, fixedBottom,
                painted ? Math.max(body.getBoundingClientRect().height, body.scrollHeight) : 0));
        }
        return Math.ceil(Math.max(1, bottom + scrollY + (parseFloat(bodyStyle.paddingBottom) || 0)));
    })()
""".trimIndent()

/**
 * Checks each markdown block for preview directives and keeps the original order. A null result
 * keeps the block whole as one Prose item. An empty segment list is not null, so a block that
 * yields one adds nothing.
 */
internal fun assistantDisplayBlocks(text: String): List<AssistantDisplayBlock> =
    markdownRenderBlocks(text).flatMap { block ->
        segmentPreviewDirectives(block)?.map { segment ->
            when (segment) {
                is PreviewSegment.Prose -> AssistantDisplayBlock.Prose(segment.text)
                is PreviewSegment.Preview -> AssistantDisplayBlock.Preview(segment.directive)
            }
        } ?: listOf(AssistantDisplayBlock.Prose(block))
    }

/**
 * An oversized preview becomes a non-retryable PREVIEW_TOO_LARGE error that keeps the exception
 * message. Every other failure goes through artifactDownloadError with the same "inline_preview"
 * context.
 */
internal fun inlinePreviewLoadError(error: Throwable): AppError = when (error) {
    is InlinePreviewTooLargeException -> AppError(
        code = AppErrorCode.PREVIEW_TOO_LARGE,
        retryable = false,
        message = error.message,
        context = "inline_preview",
    )
    else -> artifactDownloadError(error, "inline_preview")
}

/**
 * Scales channels from 0–1 to 0–255 and rounds them; alpha stays a fraction with three decimals.
 * Locale.ROOT keeps a period as the decimal point. For example, (1, 0.5, 0, 0.8) gives
 * "rgba(255,128,0,0.800)", because 127.5 rounds to 128.
 */
private fun Color.toCssColor(): String = String.format(
    Locale.ROOT,
    "rgba(%d,%d,%d,%.3f)",
    (red * 255).roundToInt(),
    (green * 255).roundToInt(),
    (blue * 255).roundToInt(),
    alpha,
)

/**
 * Runs before user markup so authored rules still win at equal specificity.
 */
internal fun previewThemePrelude(theme: PreviewTheme): String =
    "<style>:root{color-scheme:" + (if (theme.dark) "dark" else "light") +
        ";--foreground:" + theme.foreground.toCssColor() +
        ";--muted-foreground:" + theme.mutedForeground.toCssColor() +
        ";--accent:" + theme.accent.toCssColor() +
        ";--border:" + theme.border.toCssColor() +
        ";--card:" + theme.card.toCssColor() +
        "}html,body{margin:0;padding:0;background:transparent;color:var(--foreground,inherit);font-family:system-ui,sans-serif}" +
        "</style>"

/**
 * Injects the theme before author markup but after any leading doctype, falling back to a
 * standard doctype when there is none. Non-leading DOCTYPE tokens are page content and are
 * never promoted.
 */
internal fun inlinePreviewDocument(html: String, prelude: String): String {
    // Any comments before a leading doctype are part of the match, so they stay ahead of the
    // prelude.
    val leadingDoctype = LEADING_DOCTYPE.find(html)
    val head = leadingDoctype?.value ?: "<!DOCTYPE html>"
    // IntRange.last is inclusive, so last+1 is the first character after the doctype. For
    // "<!doctype html><p>Hi", the head is "<!doctype html>" and the body is "<p>Hi". Without a
    // match, the body is the whole input.
    val body = html.substring(leadingDoctype?.range?.last?.plus(1) ?: 0)
    return head + prelude + INTENT_STUB + body
}

/**
 * The accent is an opaque ARGB literal chosen only by dark, not taken from the color scheme.
 */
internal fun inlinePreviewAccent(dark: Boolean): Color =
    Color(if (dark) 0xFFADA3FF else 0xFF8B80E8)

/**
 * dx=20, dy=5, slop=8 gives true; dx=20, dy=25 gives false. The comparison is strict, so dx equal
 * to slop, or |dx| equal to |dy|, is not horizontal.
 */
internal fun inlinePreviewHorizontal(dx: Float, dy: Float, slop: Int): Boolean =
    abs(dx) > slop && abs(dx) > abs(dy)

internal fun WebView.isolateForPreview(interactive: Boolean, textZoomPercent: Int) {
    // Lets the prelude's transparent html and body show the chat surface behind the page.
    setBackgroundColor(android.graphics.Color.TRANSPARENT)
    settings.apply {
        // Needed for page scripts, the injected stub and the measuring snippets.
        javaScriptEnabled = true
        domStorageEnabled = false
        allowFileAccess = false
        allowContentAccess = false
        // Blocks every network fetch, including images, so content can only come from inside the
        // document.
        blockNetworkLoads = true
        blockNetworkImage = true
        mixedContentMode = WebSettings.MIXED_CONTENT_NEVER_ALLOW
        javaScriptCanOpenWindowsAutomatically = false
        setSupportMultipleWindows(false)
        setGeolocationEnabled(false)
        setMediaPlaybackRequiresUserGesture(true)
        setTextZoom(textZoomPercent)
        // With wide viewport and overview mode off, the layout width equals the view width.
        // PREVIEW_MEASURE_SCRIPT compares clientWidth against this width to decide whether to
        // zoom.
        setUseWideViewPort(false)
        setLoadWithOverviewMode(false)
        // Pinch and built-in zoom are enabled only for interactive previews, and the on-screen
        // controls stay hidden.
        setSupportZoom(interactive)
        setBuiltInZoomControls(interactive)
        setDisplayZoomControls(false)
    }
    // Stops this WebView from accepting third-party cookies.
    CookieManager.getInstance().setAcceptThirdPartyCookies(this, false)
    isFocusable = true
    // Every preview can take focus, but only interactive ones take it on touch.
    isFocusableInTouchMode = interactive
    isVerticalScrollBarEnabled = interactive
    isHorizontalScrollBarEnabled = true
    // Non-interactive previews never show overscroll effects.
    overScrollMode = if (interactive) View.OVER_SCROLL_IF_CONTENT_SCROLLS else View.OVER_SCROLL_NEVER
    webChromeClient = object : WebChromeClient() {
        // Denies every web permission request, such as camera or microphone.
        override fun onPermissionRequest(request: PermissionRequest) = request.deny()
    }
}

@Composable
internal fun rememberPreviewTheme(): PreviewTheme {
    val colors = MaterialTheme.colorScheme
    // A background luminance below 0.5 counts as dark, which sets color-scheme and the accent. For
    // example, a near-black background at 0.02 is dark.
    val dark = colors.background.luminance() < 0.5f
    return PreviewTheme(
        dark = dark,
        foreground = colors.onSurface,
        mutedForeground = colors.onSurfaceVariant,
        accent = inlinePreviewAccent(dark),
        border = colors.outlineVariant,
        card = colors.surfaceContainerLow,
    )
}

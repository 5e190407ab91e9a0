/*
 * Serves one in-memory HTML document to a WebView and refuses every other request. The document
 * sits at a made-up https URL on a fixed host, with the token as its path. shouldInterceptRequest
 * answers that URL with the bytes and a strict Content-Security-Policy. The WebView itself never
 * navigates; only links the user taps leave through onLink. onLoaded runs when that document
 * finishes loading, and onFailure runs on main-frame errors or when the renderer is lost.
 */
package com.elderex.client.ui.chat

import android.net.Uri
import android.webkit.RenderProcessGoneDetail
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.webkit.WebViewClient
import java.io.ByteArrayInputStream

internal class PreviewWebViewClient(
    private val token: String,
    private val document: ByteArray,
    private val interactive: Boolean,
    private val onLoaded: () -> Unit,
    private val onFailure: (String) -> Unit,
    private val onLink: (String) -> Unit,
) : WebViewClient() {
    private fun isDocument(url: Uri): Boolean =
        url.scheme == "https" &&
            url.host == "preview.hermes.invalid" &&
            url.path == "/$token" &&
            url.query == null

    override fun shouldOverrideUrlLoading(
        view: WebView,
        request: WebResourceRequest,
    ): Boolean {
        val url = request.url
        // A link is reported only if the preview is interactive, the user tapped it in the top
        // frame, its scheme is http or https, and it leaves the preview host; script-driven and
        // subframe navigations are dropped silently.
        if (
            interactive &&
            request.hasGesture() &&
            request.isForMainFrame &&
            url.scheme in setOf("http", "https") &&
            url.host != "preview.hermes.invalid"
        ) {
            // Posting runs onLink later on the view's thread, after this callback has returned its
            // decision.
            view.post { onLink(url.toString()) }
        }
        // Returning true cancels every navigation, including one to the preview URL, so the page
        // changes only when it is loaded again from outside.
        return true
    }

    // Only the preview document itself is served; every other request is refused.
    override fun shouldInterceptRequest(
        view: WebView,
        request: WebResourceRequest,
    ): WebResourceResponse {
        // Subresources, non-GET requests and any other URL fall through to the 403 below.
        if (request.isForMainFrame && request.method == "GET" && isDocument(request.url)) {
            return WebResourceResponse(
                "text/html",
                "utf-8",
                200,
                "OK",
                mapOf(
                    "Content-Security-Policy" to
                        "sandbox allow-scripts; " +
                        "default-src 'none'; " +
                        "script-src 'unsafe-inline' 'unsafe-eval'; " +
                        "style-src 'unsafe-inline'; " +
                        "img-src data: blob:; " +
                        "font-src data:; " +
                        "media-src data: blob:; " +
                        "connect-src 'none'; " +
                        "form-action 'none'; " +
                        "base-uri 'none'",
                    "Cache-Control" to "no-store",
                    "Referrer-Policy" to "no-referrer",
                    "X-Content-Type-Options" to "nosniff",
                ),
                ByteArrayInputStream(document),
            )
        }
        // Returning a response instead of null stops the WebView from fetching the request from
        // the network itself.
        return WebResourceResponse(
            "text/plain",
            "utf-8",
            403,
            "Forbidden",
            mapOf("Cache-Control" to "no-store"),
            ByteArrayInputStream(ByteArray(0)),
        )
    }

    override fun onPageFinished(
        view: WebView,
        url: String,
    ) {
        // Page finishes for any other URL are ignored, so onLoaded reflects only the preview
        // document.
        if (isDocument(Uri.parse(url))) onLoaded()
    }

    override fun onReceivedError(
        view: WebView,
        request: WebResourceRequest,
        error: WebResourceError,
    ) {
        // Failures of subframes and subresources are not reported; only a main-frame failure
        // reaches onFailure, tagged with the WebView error code.
        if (request.isForMainFrame) onFailure("document error ${error.errorCode}")
    }

    override fun onRenderProcessGone(
        view: WebView,
        detail: RenderProcessGoneDetail,
    ): Boolean {
        onFailure(if (detail.didCrash()) "renderer crashed" else "renderer stopped by the system")
        // Returning true tells the WebView the loss is handled, so the app process is not killed;
        // this WebView can no longer be used.
        return true
    }
}

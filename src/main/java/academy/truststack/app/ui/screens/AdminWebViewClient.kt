/*
 * Loads every page inside the admin WebView, flushes cookies after each load, and calls the host's
 * callback whenever a finished page's URL path is the global admin page. The callback runs on
 * every such load, reloads included, not only the first.
 */
package academy.truststack.app.ui.screens

import android.net.Uri
import android.webkit.CookieManager
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient

/**
 * Web client for the admin WebView. Keeps every navigation inside the WebView and
 * tells the host once the global admin page has finished loading.
 */
internal class AdminWebViewClient(
    private val onReachedGlobalAdmin: () -> Unit,
) : WebViewClient() {

    /**
     * Returning false lets the WebView itself load every requested URL, whatever its scheme or
     * host.
     */
    override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean = false

    override fun onPageFinished(view: WebView?, finishedUrl: String?) {
        // Persist the session cookies as soon as a page has loaded.
        CookieManager.getInstance().flush()
        // A null URL or one that fails to parse yields a null path, so no callback fires. The
        // query and fragment are dropped, so "/admin/global?x=1" still matches.
        val path = finishedUrl?.let { runCatching { Uri.parse(it).path }.getOrNull() }
        // Only the global admin page itself counts, with or without a trailing slash.
        if (path == "/admin/global" || path == "/admin/global/") {
            onReachedGlobalAdmin()
        }
    }
}

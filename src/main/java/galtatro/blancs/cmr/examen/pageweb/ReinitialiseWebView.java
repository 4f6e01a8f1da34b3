/*
 * Clears a WebView by stopping its current load and loading a blank page.
 */
package galtatro.blancs.cmr.examen.pageweb;

import android.webkit.WebView;

public class ReinitialiseWebView {
    public static void viderWebView(WebView webView) {
        webView.stopLoading();
        webView.loadUrl("about:blank");
    }
}

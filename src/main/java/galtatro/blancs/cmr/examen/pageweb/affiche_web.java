/*
 * Wraps an HTML fragment in a minimal page and loads it, so relative links resolve against the
 * app's assets.
 */
package galtatro.blancs.cmr.examen.pageweb;

import android.webkit.WebView;

public class affiche_web {
    public static void affiche_page_web(WebView webView, String contenu) {
        String page = "<!DOCTYPE html><html><body>" + contenu + "</body></html>";
        webView.loadDataWithBaseURL("file:///android_asset/", page, "text/html", "UTF-8", null);
    }
}

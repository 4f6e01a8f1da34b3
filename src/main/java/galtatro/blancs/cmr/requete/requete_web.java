/*
 * Loads a web page either inside a WebView or through a background HttpURLConnection, and hands
 * the outcome to four abstract callbacks that a subclass implements. On the WebView path,
 * JavaScript is enabled, cookies and DOM storage are set up, a WebViewClient is installed and a
 * bridge named "Android" is registered, all before the page is loaded or posted. When a page
 * finishes loading, the client injects a script that sends the body text to the bridge's
 * processHTML, which then calls apres_requete_fonction_webView on the UI thread. On the auto path,
 * a new thread downloads the response and a main-looper Handler delivers the result, or an
 * "ERREUR: " string followed by echec_de_chargement_de_la_page.
 */
package galtatro.blancs.cmr.requete;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;

public abstract class requete_web {
    private Context context;

    public requete_web(Context context) {
        this.context= context;
    }

    /**
     * The client and the bridge are installed before loadUrl, so the script run by onPageFinished
     * can find window.Android on this load.
     */
    public void requete_webview(WebView webView, Activity activity, final String url) {
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);

        ajoute_interface_pour_personaliser_la_page(webView);

        ajoute_interface_pour_ecouter_les_evements_sur_la_page_web(activity, webView);

        // Charger l'URL
        webView.loadUrl(url);
    }

    /**
     * The caller supplies the body as encoded bytes, and postUrl sends them unchanged as the body
     * of a POST.
     */
    public void requete_webview_post(WebView webView, Activity activity, String url, byte[] postData) {
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);

        ajoute_interface_pour_personaliser_la_page(webView);

        ajoute_interface_pour_ecouter_les_evements_sur_la_page_web(activity, webView);

        webView.postUrl(url, postData);
    }

    /**
     * Encodes the map as UTF-8 form data, so {q: "a b"} is sent as the bytes of "q=a%20b".
     */
    public void requete_webview_post(WebView webView, Activity activity, String url, Map<String, String> parametres) {
        byte[] postData = buildPostData(parametres);
        requete_webview_post(webView, activity, url, postData);
    }

    /**
     * Network work runs on a new thread because Android forbids it on the main thread. The Handler
     * is bound to the main looper, so the callbacks run on the UI thread. Each call starts its own
     * thread and cannot be cancelled.
     */
    public void requete_auto(String url) {
        Handler handler = new Handler(Looper.getMainLooper());

        new Thread(() -> {
            try {
                String result = downloadGet(url);
                handler.post(() -> {
                    apres_requete_fonction_auto(result);
                });
            } catch (Exception e) {
                // On failure, the subclass first receives "ERREUR: " plus the exception message,
                // then echec_de_chargement_de_la_page, both in one posted task. A null message
                // gives "ERREUR: null".
                e.printStackTrace();
                handler.post(() -> {
                    apres_requete_fonction_auto("ERREUR: " + e.getMessage());
                    echec_de_chargement_de_la_page();
                });
            }
        }).start();
    }

    public void requete_auto_post(String url, String postData, String contentType) {
        Handler handler = new Handler(Looper.getMainLooper());

        new Thread(() -> {
            try {

                String result = downloadPost(url, postData, contentType);

                handler.post(() -> {
                    apres_requete_fonction_auto(result);
                });

            } catch (Exception e) {
                e.printStackTrace();
                handler.post(() -> {
                    apres_requete_fonction_auto("ERREUR: " + e.getMessage());
                    echec_de_chargement_de_la_page();
                });
            }
        }).start();
    }

    /**
     * downloadPost appends the charset, so the header sent is "application/x-www-form-urlencoded;
     * charset=UTF-8".
     */
    public void requete_auto_post(String url, Map<String, String> parametres) {
        String postData = buildPostString(parametres);
        String contentType = "application/x-www-form-urlencoded";
        requete_auto_post(url, postData, contentType);
    }


    /**
     * The connect timeout is 15 s and each read may block for up to 10 s. For HTTP status 400 or
     * above, getInputStream throws an IOException, so such responses reach the error branch of the
     * caller instead of being returned.
     */
    private String downloadGet(String urlStr) throws IOException {
        HttpURLConnection conn = null;
        BufferedReader reader = null;

        try {
            URL url = new URL(urlStr);
            conn = (HttpURLConnection) url.openConnection();
            conn.setRequestMethod("GET");
            conn.setReadTimeout(10000);
            conn.setConnectTimeout(15000);
            conn.connect();

            reader = new BufferedReader(
                    new InputStreamReader(conn.getInputStream(), StandardCharsets.UTF_8));
            return lireReponse(reader);

        } finally {
            if (reader != null) reader.close();
            if (conn != null) conn.disconnect();
        }
    }

    private String downloadPost(String urlStr, String postData, String contentType) throws IOException {
        HttpURLConnection conn = null;
        BufferedReader reader = null;

        try {
            URL url = new URL(urlStr);
            conn = (HttpURLConnection) url.openConnection();
            conn.setRequestMethod("POST");
            conn.setReadTimeout(10000);
            conn.setConnectTimeout(15000);
            conn.setDoOutput(true);

            String contentTypeHeader = contentType + "; charset=UTF-8";
            conn.setRequestProperty("Content-Type", contentTypeHeader);

            // The length must be the UTF-8 byte count, not String.length(): "é" is one char but
            // two bytes, and a wrong declared length makes the write fail.
            conn.setFixedLengthStreamingMode(postData.getBytes(StandardCharsets.UTF_8).length);

            OutputStream os = conn.getOutputStream();
            BufferedWriter writer = new BufferedWriter(
                    new OutputStreamWriter(os, StandardCharsets.UTF_8));
            writer.write(postData);
            writer.flush();
            writer.close();
            os.close();

            conn.setInstanceFollowRedirects(false);

            conn.connect();

            reader = new BufferedReader(
                    new InputStreamReader(conn.getInputStream(), StandardCharsets.UTF_8));
            return lireReponse(reader);

        } finally {
            if (reader != null) reader.close();
            if (conn != null) conn.disconnect();
        }
    }

    /**
     * readLine strips line terminators and each line is rejoined with "\n", so "a\r\nb" becomes
     * "a\nb\n". An empty body gives "".
     */
    private String lireReponse(BufferedReader reader) throws IOException {
        StringBuilder response = new StringBuilder();
        String line;
        while ((line = reader.readLine()) != null) {
            response.append(line).append("\n");
        }
        return response.toString();
    }

    /**
     * Pairs are joined with '&' in the map's iteration order, with keys and values
     * percent-encoded. For example, {a: "1", b: "x&y"} gives "a=1&b=x%26y". An empty map gives "".
     */
    private String buildPostString(Map<String, String> parametres) {
        StringBuilder postData = new StringBuilder();
        for (Map.Entry<String, String> entry : parametres.entrySet()) {
            if (postData.length() > 0) {
                postData.append('&');
            }
            postData.append(Uri.encode(entry.getKey()))
                    .append('=')
                    .append(Uri.encode(entry.getValue()));
        }
        return postData.toString();
    }

    private byte[] buildPostData(Map<String, String> parametres) {
        String postDataStr = buildPostString(parametres);
        return postDataStr.getBytes(StandardCharsets.UTF_8);
    }


    private void ajoute_interface_pour_personaliser_la_page(WebView webView) {
        WebSettings webSettings = webView.getSettings();
        CookieManager cookieManager = CookieManager.getInstance();

        // Activer les cookies d'abord
        cookieManager.setAcceptCookie(true);

        cookieManager.setAcceptThirdPartyCookies(webView, true);

        // Activer DOM Storage et Local Storage
        webSettings.setDomStorageEnabled(true);

        // Both the memory cache and the disk cache are cleared, along with back history, each time
        // a request is prepared, so every load fetches its resources again.
        webView.clearCache(true);
        webView.clearHistory();

        webView.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                Uri uri = request.getUrl();
                String scheme = uri.getScheme();

                if (scheme == null) return false;

                switch (scheme) {
                    case "http":
                    case "https":
                        // charger la page dans le WebView
                        view.loadUrl(uri.toString());
                        return true;

                    default:
                        // Autres schémas → bloqués
                        return true;
                }
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                // Vérifier si l'erreur concerne la page principale
                if (request.isForMainFrame()) {
                    // Une erreur est survenue lors du chargement de la page principale
                    echec_de_chargement_de_la_page();
                }
            }

            @Override
            public void onPageFinished(WebView webView, String url) {
                // innerText passes the visible text, not the HTML markup. The result arrives
                // asynchronously through processHTML, after the dialog has been closed.
                // onPageFinished can fire for each navigation, so these callbacks may run more
                // than once per request.
                webView.loadUrl("javascript:window.Android.processHTML(document.body.innerText);");
                fermer_la_boite_de_dialoge();
            }

        });
    }

    private void ajoute_interface_pour_ecouter_les_evements_sur_la_page_web(Activity activity, WebView webView) {
        // The name "Android" must match window.Android in the script injected by onPageFinished.
        webView.addJavascriptInterface(new MyJavaScriptInterface(activity), "Android");
    }

    /**
     * In the shown code, all four callbacks are called on the UI thread, either from WebViewClient
     * callbacks, from the main-looper Handler or through runOnUiThread.
     */
    protected abstract void fermer_la_boite_de_dialoge();

    protected abstract void apres_requete_fonction_webView(String htmlContent);

    protected abstract void apres_requete_fonction_auto(String result);

    protected abstract void echec_de_chargement_de_la_page();

    // Classe interne pour recevoir le texte de la page
    class MyJavaScriptInterface {
        private final Activity activity;

        public MyJavaScriptInterface(Activity activity) {
            this.activity = activity;
        }

        /**
         * The annotation is what exposes the method to page JavaScript. The method is called on a
         * WebView background thread, so the work is moved to the UI thread.
         */
        @JavascriptInterface
        public void processHTML(final String html) {
            activity.runOnUiThread(() -> {
                apres_requete_fonction_webView(html);
            });
        }
    }
}

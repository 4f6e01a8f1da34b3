package galtatro.blancs.cmr;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowWebView;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.function.BooleanSupplier;

import galtatro.blancs.cmr.examen.layout.CustomLinearLayout3c;
import galtatro.blancs.cmr.examen.methodemathexo.traitementDeDonnee2;
import ru.noties.jlatexmath.JLatexMathInitProvider;
import stubs.ServeurStub;

/** What the tests share: the stubs/ server, the WebView's part, accounts and dialogs. */
public final class Outils {
    private static ServeurStub serveur;

    private Outils() {}

    /** The stubs/ server; also starts the content provider of the manifest, which Robolectric leaves to the test. */
    public static synchronized ServeurStub serveur() throws IOException {
        Robolectric.setupContentProvider(JLatexMathInitProvider.class, "galtatro.blancs.cmr.jlatexmathinitprovider");
        if (serveur == null) serveur = new ServeurStub(Path.of("stubs", "donnees")).demarrer();
        return serveur;
    }

    public static String telecharger(String url) throws IOException {
        try (InputStream entree = new URL(url).openStream()) {
            return new String(entree.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** Plays the WebView's part: fetches (or posts to) the URL that the code loaded and hands its text to the page's "Android" interface. */
    public static String pageChargee(WebView webView) throws Exception {
        String url = shadowOf(webView).getLastLoadedUrl();
        String corps = ((WebViewPostee) Shadow.extract(webView)).corps;
        donnerTexte(webView, corps == null ? telecharger(url) : poster(url, corps));
        return url;
    }

    private static String poster(String url, String corps) throws IOException {
        HttpURLConnection connexion = (HttpURLConnection) new URL(url).openConnection();
        connexion.setDoOutput(true);
        try (OutputStream sortie = connexion.getOutputStream()) {
            sortie.write(corps.getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream entree = connexion.getInputStream()) {
            return new String(entree.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** Robolectric's WebView keeps no trace of postUrl: this one keeps the URL and the form that were posted. */
    @Implements(WebView.class)
    public static class WebViewPostee extends ShadowWebView {
        public String corps;

        @Implementation
        protected void loadUrl(String url) {
            corps = null;
            super.loadUrl(url);
        }

        @Implementation
        protected void postUrl(String url, byte[] donnees) {
            loadUrl(url);
            corps = new String(donnees, StandardCharsets.UTF_8);
        }
    }

    /** Plays the WebView's part when the server can't be reached: the main frame's load fails. */
    public static void pageEchouee(WebView webView) {
        WebResourceRequest principale = new WebResourceRequest() {
            public android.net.Uri getUrl() { return android.net.Uri.parse(shadowOf(webView).getLastLoadedUrl()); }
            public boolean isForMainFrame() { return true; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return false; }
            public String getMethod() { return "GET"; }
            public java.util.Map<String, String> getRequestHeaders() { return java.util.Map.of(); }
        };
        shadowOf(webView).getWebViewClient().onReceivedError(webView, principale, null);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Hands a page's text to the "Android" interface of the WebView, as the script of onPageFinished does. */
    public static void donnerTexte(WebView webView, String texte) throws Exception {
        Object android = shadowOf(webView).getJavascriptInterface("Android");
        Method processHTML = android.getClass().getMethod("processHTML", String.class);
        processHTML.setAccessible(true);
        processHTML.invoke(android, texte);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Subscribes that account, paid for by the test (which only a test may do); its balance stays as it was. */
    public static void abonner(String id, String pass_word, String examen) throws IOException {
        ServeurStub.Compte compte = serveur().compte(id);
        long solde = compte.solde;
        compte.solde = 10000;
        telecharger(urlStub("gestion/comptes/requete_souscrire_abonnement.php?id=" + id + "&pass_word=" + pass_word + "&nom_examen=" + examen));
        compte.solde = solde;
    }

    /** Ticks one choice alone: the right one when juste, else a wrong one (found by the question's own grade). */
    public static void cocher(CustomLinearLayout3c question, boolean juste) {
        for (CheckBox choix : vues(question, CheckBox.class)) {
            choix.setChecked(true);
            if ((question.getNote() == 1) == juste) return;
            choix.setChecked(false);
        }
        throw new AssertionError("aucun choix");
    }

    /** The views of that class under a view, in order. */
    public static <T> java.util.List<T> vues(View vue, Class<T> classe) {
        java.util.List<T> liste = new java.util.ArrayList<>();
        if (classe.isInstance(vue)) liste.add(classe.cast(vue));
        if (vue instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) vue).getChildCount(); i++) liste.addAll(vues(((ViewGroup) vue).getChildAt(i), classe));
        }
        return liste;
    }

    /** Runs the main looper until the condition holds, as the answers of background threads come in. */
    public static void attendre(BooleanSupplier condition) throws InterruptedException {
        long fin = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            assertTrue("délai dépassé", System.currentTimeMillis() < fin);
            Thread.sleep(20);
        }
    }

    /** Creates an account on the server (as MainActivity15 does) and returns its id. */
    public static String nouveauCompte(String nom, String pass_word) throws IOException {
        String reponse = telecharger(urlStub("creerCompte/apiID.php?postID=test&nom=" + nom + "&pass_word=" + pass_word));
        return traitementDeDonnee2.extraction(reponse, "<id>", "<\\id>");
    }

    public static String urlStub(String chemin) throws IOException {
        serveur();
        return "http://127.0.0.1:" + ServeurStub.PORT + "/mathexoProjet2/" + chemin;
    }

    /** Signs the app in with that account, as connexion saves it. */
    public static SharedPreferences connecte(String id, String pass_word) {
        SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("MesPrefer", Context.MODE_PRIVATE);
        prefs.edit().putString("ID", id).putString("pass_word", pass_word).putString("code_abonnement", "code-test").commit();
        return prefs;
    }

    public static AlertDialog dernierDialogue() {
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /** Taps a button of the last dialog, as a user would. */
    public static void appuyer(int bouton) {
        dernierDialogue().getButton(bouton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Title and body of the last box_message dialog, or of the last dialog2 / dialog1 box. */
    public static String texteDialogue() {
        AlertDialog dialogue = dernierDialogue();
        return shadowOf(dialogue).getTitle() + " " + textes(dialogue.getWindow().getDecorView());
    }

    public static String textes(View vue) {
        if (vue instanceof TextView) return ((TextView) vue).getText() + " ";
        StringBuilder texte = new StringBuilder();
        if (vue instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) vue).getChildCount(); i++) texte.append(textes(((ViewGroup) vue).getChildAt(i)));
        }
        return texte.toString();
    }
}

/*
 * Robolectric tests for Galtatro_Activity, the timed quiz screen, reached the same way a user
 * reaches it. Before each test a new account is created, signed in and subscribed to
 * "galtatro_direct", and the activity's static click guard is reset. competir() opens the
 * programme page, waits for the running competition's countdown to reach zero, clicks its
 * "competir" button and returns the intent that this starts. charger() then finishes the quiz
 * WebView's load and waits until the questions and countdown are shown. The tests cover sending
 * the grade, the automatic send when time runs out, the time refresh button, the dialog for an
 * unreadable time, and a rebuild of the activity.
 */
package galtatro.blancs.cmr.examen;

import static galtatro.blancs.cmr.Outils.abonner;
import static galtatro.blancs.cmr.Outils.appuyer;
import static galtatro.blancs.cmr.Outils.attendre;
import static galtatro.blancs.cmr.Outils.cocher;
import static galtatro.blancs.cmr.Outils.connecte;
import static galtatro.blancs.cmr.Outils.donnerTexte;
import static galtatro.blancs.cmr.Outils.nouveauCompte;
import static galtatro.blancs.cmr.Outils.pageChargee;
import static galtatro.blancs.cmr.Outils.serveur;
import static galtatro.blancs.cmr.Outils.telecharger;
import static galtatro.blancs.cmr.Outils.texteDialogue;
import static galtatro.blancs.cmr.Outils.textes;
import static galtatro.blancs.cmr.Outils.urlStub;
import static galtatro.blancs.cmr.Outils.vues;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

import galtatro.blancs.cmr.R;
import galtatro.blancs.cmr.examen.layout.CustomLinearLayout3c;
import galtatro.blancs.cmr.examen.layout.CustomLinearLayout4;

@RunWith(RobolectricTestRunner.class)
public class Galtatro_ActivityTest {
    /**
     * Account id from nouveauCompte; it goes into the request URLs and into the expected grade
     * rows.
     */
    private String id;

    @Before
    public void demarrer() throws Exception {
        // serveur() is called before the account helpers, which then work against it.
        serveur();
        id = nouveauCompte("Jules", "motdepasse11");
        connecte(id, "motdepasse11");
        abonner(id, "motdepasse11", "galtatro_direct");
        // the 20-second guard against double taps is static: each test starts as a fresh app
        java.lang.reflect.Field dernierClic = Galtatro_Activity.class.getDeclaredField("dernierClic");
        dernierClic.setAccessible(true);
        // The target is null because the field is static; 0 puts the last click far in the past,
        // so a test's first tap is not taken for a double tap.
        dernierClic.setLong(null, 0);
    }

    /** The intent that the running competition's card builds on "competir". */
    private Intent competir() throws Exception {
        // "auto" plus the signed-in programme URL (id and password) is the intent the programme
        // page is opened with.
        Intent page = new Intent().putExtra("type_requete", "auto")
                .putExtra("url", urlStub("programme/programme_examens.php?page=examens&id=" + id + "&pass_word=motdepasse11"));
        startActivity programme = Robolectric.buildActivity(startActivity.class, page).setup().get();
        android.view.ViewGroup cartes = programme.findViewById(R.id.exA22LI1);
        // The programme page fills asynchronously; its three cards must be there before index 1,
        // the running competition, is read.
        attendre(() -> cartes.getChildCount() == 3);
        View carte = cartes.getChildAt(1);
        // Clicking earlier would give the "partientez" dialog instead of an intent, as
        // ProgrammeTest shows.
        attendre(() -> textes(carte).contains("Temps Restant:00h 00min 00s"));
        // Clicks every TextView that reads exactly "competir" on that card.
        for (TextView t : vues(carte, TextView.class)) if (t.getText().toString().equals("competir")) t.performClick();
        // Returns the intent the click queued; it is null if nothing was started.
        return shadowOf(programme).getNextStartedActivity();
    }

    private static Galtatro_Activity charger(Galtatro_Activity ecran) throws Exception {
        // Completes the WebView load that setup() began, then waits for the page to be laid out.
        pageChargee(ecran.findViewById(R.id.exA14webView));
        return attendreLaPage(ecran);
    }

    private static Galtatro_Activity attendreLaPage(Galtatro_Activity ecran) throws Exception {
        // The "2 QCM" header and a countdown prefix together mark that the questions have been
        // built.
        attendre(() -> texte(ecran, R.id.exA14T3).equals("2 QCM") && texte(ecran, R.id.exA14Times).startsWith("Temps Restant:"));
        return ecran;
    }

    private static String texte(Galtatro_Activity ecran, int id) {
        return ((TextView) ecran.findViewById(id)).getText().toString();
    }

    private String[] dernierePoints() throws Exception {
        // The last row is the most recent grade the server received.
        java.util.List<String[]> points = serveur().points();
        return points.get(points.size() - 1);
    }

    @Test
    public void composerPuisEnvoyerLaNote() throws Exception {
        Galtatro_Activity ecran = charger(Robolectric.buildActivity(Galtatro_Activity.class, competir()).setup().get());
        // "01h 5" means between 1h50 and 1h59 left, i.e. the countdown began near two hours.
        assertTrue(texte(ecran, R.id.exA14Times).startsWith("Temps Restant:01h 5"));
        // cocher(..., true) is expected to earn each question its point; with two questions that
        // gives the "2 points" checked below.
        for (CustomLinearLayout3c question : ecran.LLI) cocher(question, true);
        ecran.findViewById(R.id.exA14T2).performClick();
        // The click on exA14T2 sends the answers through the WebView; finishing that load brings
        // up the result dialog.
        pageChargee(ecran.findViewById(R.id.exA14webView));
        assertTrue(texteDialogue().contains("2 points"));
        // A grade row is account id, competition name and grade, in that order.
        assertEquals(String.join(",", id, "galtatro_direct", "2"), String.join(",", dernierePoints()));
    }

    @Test
    public void unPremierChargementSansCompteGardeLeMotDePasseRecu() throws Exception {
        // Signs out, so the screen can only learn the password from the page it receives.
        connecte("", "");
        Galtatro_Activity ecran = Robolectric.buildActivity(Galtatro_Activity.class, new Intent().putExtra("nom_galtatro", "galtatro_direct")).setup().get();
        WebView webView = ecran.findViewById(R.id.exA14webView);
        // Fetches the real test page, then appends a question that has a correction and the id and
        // pass_word tags.
        String epreuve = telecharger(urlStub("gestion/Dates_examens/requete_lire_epreuve.php?id=" + id + "&pass_word=motdepasse11&nom_galtatro=galtatro_direct"));
        donnerTexte(webView, epreuve + "<QCM><ENONCE>1+1=?</ENONCE><REPONSE>1</REPONSE><QCM1>2</QCM1><QCM2>3</QCM2><correction2>1+1=2</correction2></QCM>"
                + "<id>" + id + "</id><pass_word>motdepasse11</pass_word>");
        attendreLaPage(ecran);
        // The questions show as read-only CustomLinearLayout4 views, which have no boxes to tick.
        assertEquals(2, vues(ecran.findViewById(R.id.exA14LI1), CustomLinearLayout4.class).size());
        ecran.findViewById(R.id.exA14TActualiseur).performClick();
        // The refresh URL must carry the password taken from the page; the trailing "&" shows
        // another parameter follows it.
        assertTrue(shadowOf(webView).getLastLoadedUrl().contains("&pass_word=motdepasse11&"));
    }

    @Test
    public void laNotePartSeuleQuandLeTempsEstEcoule() throws Exception {
        // Shortens the session so that its time runs out during the test; finally restores the
        // schedule that the other tests' "01h 5" checks rely on.
        serveur().programmer("galtatro_direct", -60, 63);
        try {
            Galtatro_Activity ecran = charger(Robolectric.buildActivity(Galtatro_Activity.class, competir()).setup().get());
            WebView webView = ecran.findViewById(R.id.exA14webView);
            // No button is pressed: the screen sends the grade by itself once time is up, and with
            // nothing ticked the grade is 0.
            attendre(() -> shadowOf(webView).getLastLoadedUrl().contains("requete_envoie_note.php"));
            pageChargee(webView);
            assertEquals(String.join(",", id, "galtatro_direct", "0"), String.join(",", dernierePoints()));
        } finally {
            serveur().programmer("galtatro_direct", -60, 7200);
        }
    }

    @Test
    public void leBoutonDuTempsRedemandeLeTempsRestant() throws Exception {
        Galtatro_Activity ecran = charger(Robolectric.buildActivity(Galtatro_Activity.class, competir()).setup().get());
        ecran.findViewById(R.id.exA14TActualiseur).performClick();
        // pageChargee returns a string containing the URL that was loaded.
        assertTrue(pageChargee(ecran.findViewById(R.id.exA14webView)).contains("requete_lire_temps_restant.php"));
        assertEquals("Temps:   temps Actualisé", ShadowToast.getTextOfLatestToast());
        attendre(() -> texte(ecran, R.id.exA14Times).startsWith("Temps Restant:01h 5"));
    }

    @Test
    public void unTempsIllisibleMontreSonDialogueQuiRedemande() throws Exception {
        // An unknown competition name makes the server's time answer unreadable.
        Intent intention = new Intent().putExtra("nom_galtatro", "inconnu");
        Galtatro_Activity ecran = Robolectric.buildActivity(Galtatro_Activity.class, intention).setup().get();
        WebView webView = ecran.findViewById(R.id.exA14webView);
        ecran.findViewById(R.id.exA14TActualiseur).performClick();
        pageChargee(webView);
        assertTrue(texteDialogue().contains("veillez actualisez le temps"));
        // Clearing the URL first means the check below passes only if the dialog's button starts a
        // new load.
        webView.loadUrl("about:blank");
        appuyer(AlertDialog.BUTTON_POSITIVE);
        assertTrue(shadowOf(webView).getLastLoadedUrl().contains("requete_lire_temps_restant.php"));
    }

    @Test
    public void uneRotationGardeLesCochesEtLeTemps() throws Exception {
        // The controller is kept so that recreate() can rebuild the activity as a rotation does.
        ActivityController<Galtatro_Activity> c = Robolectric.buildActivity(Galtatro_Activity.class, competir()).setup();
        charger(c.get());
        cocher(c.get().LLI.get(1), true);
        ArrayList<Integer> coches = c.get().LLI.get(1).getCheci();
        // More than a second passes, so the countdown has moved before the rebuild.
        Thread.sleep(1100);
        // After recreate(), c.get() returns the new instance, which has to load and lay out its
        // page again.
        attendreLaPage(c.recreate().get());
        // getCheci returns the ticked choices, which must survive the rebuild.
        assertEquals(coches, c.get().LLI.get(1).getCheci());
        assertTrue(texte(c.get(), R.id.exA14Times).startsWith("Temps Restant:01h 5"));
    }
}

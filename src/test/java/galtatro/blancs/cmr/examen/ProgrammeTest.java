/*
 * Robolectric tests for startActivity, which lays out pages loaded through its WebView as card
 * views inside exA22LI1. racine() opens it from MainActivity's A0T1 button, and programme()
 * follows the root page's first link to the signed-in programme, which has three cards: one bord
 * card and two galtatro cards. The tests cover the root page in plain and AES-encrypted form, the
 * saved copy used when loading fails, paying for a subscription, opening a bord, and the rules of
 * the "competir" button. A new account is created and signed in before each test, and several
 * tests change that account's balance and subscriptions, then reopen the programme to see the
 * result.
 */
package galtatro.blancs.cmr.examen;

import static galtatro.blancs.cmr.Outils.abonner;
import static galtatro.blancs.cmr.Outils.attendre;
import static galtatro.blancs.cmr.Outils.connecte;
import static galtatro.blancs.cmr.Outils.donnerTexte;
import static galtatro.blancs.cmr.Outils.nouveauCompte;
import static galtatro.blancs.cmr.Outils.pageChargee;
import static galtatro.blancs.cmr.Outils.pageEchouee;
import static galtatro.blancs.cmr.Outils.serveur;
import static galtatro.blancs.cmr.Outils.telecharger;
import static galtatro.blancs.cmr.Outils.texteDialogue;
import static galtatro.blancs.cmr.Outils.textes;
import static galtatro.blancs.cmr.Outils.urlStub;
import static galtatro.blancs.cmr.Outils.vues;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import galtatro.blancs.cmr.MainActivity;
import galtatro.blancs.cmr.R;
import galtatro.blancs.cmr.examen.layout.CustomLinearLayout3;
import galtatro.blancs.cmr.examen.layout.TextViewLayout;
import galtatro.blancs.cmr.examen.layout.TextViewLayout3;
import galtatro.blancs.cmr.examen.layout.kusa_layout;
import galtatro.blancs.cmr.examen.layout.layout2.CustomLinearLayout_affiche_bords;
import galtatro.blancs.cmr.examen.layout.layout2.CustomLinearLayout_affiche_galtatro;
import galtatro.blancs.cmr.operation_fichier.save_read_file;

@RunWith(RobolectricTestRunner.class)
public class ProgrammeTest {
    /**
     * Account id created in demarrer; the expected URLs include it.
     */
    private String id;

    @Before
    public void demarrer() throws Exception {
        serveur();
        id = nouveauCompte("Hawa", "motdepasse9");
        connecte(id, "motdepasse9");
    }

    private startActivity racine() {
        // setupActivity brings MainActivity to the resumed state; the A0T1 click queues the intent
        // used to open the root page.
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        main.findViewById(R.id.A0T1).performClick();
        return Robolectric.buildActivity(startActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
    }

    private static ViewGroup page(startActivity ecran) {
        // exA22LI1 is the container that the page's cards are added to.
        return ecran.findViewById(R.id.exA22LI1);
    }

    /** The signed-in programme, opened from the root page's button as a user would. */
    private startActivity programme() throws Exception {
        startActivity ecran = racine();
        pageChargee(ecran.findViewById(R.id.exA22webView));
        // The first child of the root page's first TextViewLayout3 is the link to the programme.
        vues(page(ecran), TextViewLayout3.class).get(0).getChildAt(0).performClick();
        Intent intention = shadowOf(ecran).getNextStartedActivity();
        startActivity suivant = Robolectric.buildActivity(startActivity.class, intention).setup().get();
        // Cards are added asynchronously, so the test waits for all three before returning.
        attendre(() -> page(suivant).getChildCount() == 3);
        return suivant;
    }

    private static TextView bouton(View carte, String fin) {
        // Matches by ending, so "500 XAF" still finds the button after it becomes "✅ 500 XAF";
        // fails with the card's texts when none matches.
        for (TextView t : vues(carte, TextView.class)) if (t.getText().toString().endsWith(fin)) return t;
        throw new AssertionError("pas de bouton " + fin + " dans " + textes(carte));
    }

    @Test
    public void laRacineSeChargeParWebView() throws Exception {
        startActivity ecran = racine();
        pageChargee(ecran.findViewById(R.id.exA22webView));
        ViewGroup page = page(ecran);
        // Root page: a TextViewLayout heading, a CustomLinearLayout3 question with three boxes,
        // and a TextViewLayout3 link.
        assertEquals(3, page.getChildCount());
        assertTrue(page.getChildAt(0) instanceof TextViewLayout);
        assertTrue(textes(page.getChildAt(0)).contains("Bienvenue\nBords blancs"));
        CustomLinearLayout3 question = (CustomLinearLayout3) page.getChildAt(1);
        assertEquals(3, vues(question, android.widget.CheckBox.class).size());
        assertTrue(page.getChildAt(2) instanceof TextViewLayout3);
    }

    @Test
    public void unePageChiffreeSAfficheCommeUnePageClaire() throws Exception {
        startActivity ecran = racine();
        WebView webView = ecran.findViewById(R.id.exA22webView);
        // Fetches the same URL the WebView asked for, so an encrypted copy of that exact page can
        // be given back.
        String page = telecharger(shadowOf(webView).getLastLoadedUrl());
        // Closing tags are rewritten from "</" to "<\" before encryption; the page must still give
        // the same three parts.
        donnerTexte(webView, kusa_layout.encryptAES(page.replace("</", "<\\")));
        assertEquals(3, page(ecran).getChildCount());
        assertTrue(page(ecran).getChildAt(1) instanceof CustomLinearLayout3);
    }

    @Test
    public void leProgrammeConnecteListeLesBordsEtLesGaltatro() throws Exception {
        startActivity ecran = programme();
        String url = ecran.getIntent().getStringExtra("url");
        // The programme URL ends with the id, the password and the subscription code, in that
        // order.
        assertTrue(url, url.endsWith("&id=" + id + "&pass_word=motdepasse9&code_abonnement=code-test"));
        assertTrue(page(ecran).getChildAt(0) instanceof CustomLinearLayout_affiche_bords);
        assertTrue(page(ecran).getChildAt(1) instanceof CustomLinearLayout_affiche_galtatro);
        assertTrue(page(ecran).getChildAt(2) instanceof CustomLinearLayout_affiche_galtatro);
        // Opening the programme also saves its page to programme_examens.txt in the main folder.
        assertTrue(save_read_file.lireFichierTexte_plus_dossier_principal(ecran, "programme_examens.txt").contains("text_bords"));
        // the countdowns run and keep their time left in Times, by the card's index
        attendre(() -> textes(page(ecran).getChildAt(2)).contains("Temps Restant:23h"));
        // The bounds are in seconds: 86400 is a day, and "23h" on screen means at least 82800,
        // well above 80000.
        attendre(() -> Times.times_save1.get(1) > 80000 && Times.times_save1.get(1) < 86400);
        // a card that leaves the screen stops its countdown and keeps its time left
        java.lang.reflect.Field decompteur = CustomLinearLayout_affiche_galtatro.class.getDeclaredField("Thread_times1");
        decompteur.setAccessible(true);
        Thread decompte = (Thread) decompteur.get(page(ecran).getChildAt(2));
        // Removing the cards takes them off the screen, after which their threads must end.
        page(ecran).removeAllViews();
        attendre(() -> !decompte.isAlive());
        // The saved time left survives the stop instead of being cleared.
        assertTrue(Times.times_save1.get(1) > 80000);
    }

    @Test
    public void pageEnregistreeQuandLeChargementEchoue() throws Exception {
        // Port 1 on the local host has nothing listening, so the load fails.
        Intent intention = new Intent(programme().getIntent()).putExtra("url", "http://127.0.0.1:1/absent");
        startActivity horsLigne = Robolectric.buildActivity(startActivity.class, intention).setup().get();
        // The same three cards come back from the copy saved when programme() ran.
        attendre(() -> page(horsLigne).getChildCount() == 3);
        assertTrue(page(horsLigne).getChildAt(0) instanceof CustomLinearLayout_affiche_bords);
        assertTrue(page(horsLigne).getChildAt(2) instanceof CustomLinearLayout_affiche_galtatro);

        // With src_local set to rien.txt the screen has no copy to fall back on, so it shows the
        // connection dialog and no cards.
        startActivity sansCopie = Robolectric.buildActivity(startActivity.class, new Intent(intention).putExtra("src_local", "rien.txt")).setup().get();
        attendre(() -> texteDialogue().contains("verifiez votre connexion"));
        assertEquals(0, page(sansCopie).getChildCount());
    }

    @Test
    public void souscrireSansSoldeEstRefuseAvecSoldeLaCarteEstCochee() throws Exception {
        startActivity ecran = programme();
        View carte = page(ecran).getChildAt(0);
        // Card 0 is the bord card; its button ending in "500 XAF" buys the subscription.
        bouton(carte, "500 XAF").performClick();
        pageChargee(ecran.findViewById(R.id.exA22webView));
        assertTrue(texteDialogue().contains("solde insuffisant"));
        // A refused payment leaves the card without the ✅ mark.
        assertFalse(textes(carte).contains("✅"));

        // With a balance of 800, paying 500 leaves the 300 checked below.
        serveur().compte(id).solde = 800;
        // The programme is reopened so the card is built from the new account state.
        ecran = programme();
        carte = page(ecran).getChildAt(0);
        bouton(carte, "500 XAF").performClick();
        pageChargee(ecran.findViewById(R.id.exA22webView));
        assertTrue(textes(carte).contains("✅ 500 XAF"));
        assertEquals(300, serveur().compte(id).solde);
        // The payment also records the bord_maths subscription on the server.
        assertTrue(serveur().abonne(id, "bord_maths"));
    }

    @Test
    public void ouvrirUnBord() throws Exception {
        startActivity ecran = programme();
        bouton(page(ecran).getChildAt(0), "ouvrir").performClick();
        assertTrue(texteDialogue().contains("veillez souscript"));
        // Without a subscription, "ouvrir" only shows a dialog and starts no activity.
        assertEquals(null, shadowOf(ecran).getNextStartedActivity());

        abonner(id, "motdepasse9", "bord_maths");
        ecran = programme();
        bouton(page(ecran).getChildAt(0), "ouvrir").performClick();
        Intent intention = shadowOf(ecran).getNextStartedActivity();
        // The bord URL has the bord name, then the id, password and subscription code.
        assertTrue(intention.getStringExtra("url").endsWith("bord.php?nom=bord_maths&id=" + id + "&pass_word=motdepasse9&code_abonnement=code-test"));
        startActivity bord = Robolectric.buildActivity(startActivity.class, intention).setup().get();
        pageChargee(bord.findViewById(R.id.exA22webView));
        // The bord page's heading card reads exactly this, trailing space included.
        assertEquals("BORD BLANC DE MATHEMATIQUES\nDeux epreuves de QCM. ", textes(page(bord).getChildAt(0)));
        List<TextViewLayout3> epreuves = vues(page(bord), TextViewLayout3.class);
        assertEquals(2, epreuves.size());
        epreuves.get(0).getChildAt(0).performClick();
        // An exam link on the bord page opens BordActivity.
        assertEquals(BordActivity.class.getName(), shadowOf(bord).getNextStartedActivity().getComponent().getClassName());

        // The same intent again, but with a failed load: the two exams still come from the saved
        // copy.
        startActivity horsLigne = Robolectric.buildActivity(startActivity.class, intention).setup().get();
        pageEchouee(horsLigne.findViewById(R.id.exA22webView));
        assertEquals(2, vues(page(horsLigne), TextViewLayout3.class).size());
    }

    @Test
    public void competirAvantLeDebutPuisPendantLeGaltatro() throws Exception {
        startActivity ecran = programme();
        // Card 1 is galtatro_direct; unsubscribed, "competir" shows the subscribe dialog.
        bouton(page(ecran).getChildAt(1), "competir").performClick();
        assertTrue(texteDialogue().contains("veillez souscript"));

        abonner(id, "motdepasse9", "galtatro_direct");
        abonner(id, "motdepasse9", "galtatro_demain");
        startActivity abonne = programme();
        View demain = page(abonne).getChildAt(2);
        // galtatro_demain's countdown is still near a day, so "competir" asks the user to wait.
        attendre(() -> textes(demain).contains("Temps Restant:23h"));
        bouton(demain, "competir").performClick();
        assertTrue(texteDialogue().contains("partientez"));

        View direct = page(abonne).getChildAt(1);
        // Once galtatro_direct's countdown reads zero, "competir" opens Galtatro_Activity with the
        // competition name as nom_galtatro.
        attendre(() -> textes(direct).contains("Temps Restant:00h 00min 00s"));
        bouton(direct, "competir").performClick();
        Intent intention = shadowOf(abonne).getNextStartedActivity();
        assertEquals(Galtatro_Activity.class.getName(), intention.getComponent().getClassName());
        assertEquals("galtatro_direct", intention.getStringExtra("nom_galtatro"));
    }
}

/*
 * Robolectric tests of the money screens against the stub server: deposits that open the mobile
 * payment page, transfers, moving referral balance to the main balance, and the results page. A
 * fresh account is made and logged in before each test. Balances are set directly on the stub's
 * account objects, the screens are driven by clicks, page loads and dialog answers, and the
 * balances are checked afterwards.
 */
package galtatro.blancs.cmr.examen.payement_monetbill;

import static galtatro.blancs.cmr.Outils.connecte;
import static galtatro.blancs.cmr.Outils.appuyer;
import static galtatro.blancs.cmr.Outils.nouveauCompte;
import static galtatro.blancs.cmr.Outils.pageChargee;
import static galtatro.blancs.cmr.Outils.serveur;
import static galtatro.blancs.cmr.Outils.telecharger;
import static galtatro.blancs.cmr.Outils.texteDialogue;
import static galtatro.blancs.cmr.Outils.urlStub;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;

import galtatro.blancs.cmr.R;
import galtatro.blancs.cmr.examen.layout.layout2.PasswordInputView;
import stubs.ServeurStub;

@RunWith(RobolectricTestRunner.class)
public class ArgentTest {
    /**
     * Identifier of the account made in demarrer; it is the sender or the paying account in each
     * test.
     */
    private String id;

    @Before
    public void demarrer() throws Exception {
        serveur();
        id = nouveauCompte("Emile", "motdepasse6");
        connecte(id, "motdepasse6");
    }

    /**
     * Clicks the button and returns the intent the click started; Robolectric removes an intent
     * from its queue when it is read, so each call sees the intent of its own click.
     */
    private Intent depot(payement_depot ecran, int bouton) {
        ecran.findViewById(bouton).performClick();
        return shadowOf(ecran).getNextStartedActivity();
    }

    @Test
    public void chaqueMontantOuvreLePaiementQuiNeCrediteRien() throws Exception {
        payement_depot ecran = Robolectric.setupActivity(payement_depot.class);
        // The two arrays pair by position: button i must start the payment with sommes[i].
        int[] boutons = {R.id.payementB100F, R.id.payementB500F, R.id.payementB1000F, R.id.payementB2000F, R.id.payementB5000F, R.id.payementB10000F};
        int[] sommes = {100, 500, 1000, 2000, 5000, 10000};
        for (int i = 0; i < boutons.length; i++) assertEquals(sommes[i], depot(ecran, boutons[i]).getIntExtra("somme", 0));

        ((EditText) ecran.findViewById(R.id.payementE_SOMME)).setText("2500");
        Intent intention = depot(ecran, R.id.payementB1);
        assertEquals(2500, intention.getIntExtra("somme", 0));

        monetbil_payement paiement = Robolectric.buildActivity(monetbil_payement.class, intention).setup().get();
        String url = shadowOf((WebView) paiement.findViewById(R.id.payementWebView)).getLastLoadedUrl();
        // The payment WebView points at the stub's initpayment2.php, with the account and the
        // amount as query parameters.
        assertTrue(url, url.endsWith("initpayment2.php?id=" + id + "&somme=2500"));
        assertTrue(telecharger(url).contains("non effectue"));
        // The account starts at 0 and the stub's payment page moves no money, so the balance is
        // still 0.
        assertEquals(0, serveur().compte(id).solde);
    }

    @Test
    public void montantLibreTropPetitOuIllisibleDevient100() {
        payement_depot ecran = Robolectric.setupActivity(payement_depot.class);
        // A value below 100 and non-numeric text both fall back to 100; the same screen is reused
        // and only the field changes.
        for (String saisie : new String[]{"30", "abc"}) {
            ((EditText) ecran.findViewById(R.id.payementE_SOMME)).setText(saisie);
            assertEquals(100, depot(ecran, R.id.payementB1).getIntExtra("somme", 0));
        }
    }

    @Test
    public void retourAvanceEtAppelsDeLaPage() throws Exception {
        monetbil_payement ecran = Robolectric.buildActivity(monetbil_payement.class, new Intent().putExtra("somme", 500)).setup().get();
        WebView page = ecran.findViewById(R.id.payementWebView);
        // Two history entries with the second one current, so Back steps back inside the page
        // instead of closing the screen, and Forward can then return.
        shadowOf(page).pushEntryToHistory(shadowOf(page).getLastLoadedUrl());
        shadowOf(page).pushEntryToHistory("page suivante");
        ecran.findViewById(R.id.payement_retour).performClick();
        assertFalse(ecran.isFinishing());
        assertTrue(page.canGoForward());
        ecran.findViewById(R.id.payement_avance).performClick();
        assertFalse(page.canGoForward());

        // The object the screen registered under the name Android, which the stub's page buttons
        // call as Android.reessayez() and Android.Retour(); the test reaches its methods by name
        // through reflection, as that JavaScript does.
        Object android = shadowOf(page).getJavascriptInterface("Android");
        Method reessayez = android.getClass().getMethod("reessayez");
        reessayez.invoke(android);
        assertTrue(ecran.isFinishing());
        assertEquals(monetbil_payement.class.getName(), shadowOf(ecran).getNextStartedActivity().getComponent().getClassName());

        monetbil_payement autre = Robolectric.setupActivity(monetbil_payement.class);
        Object android2 = shadowOf((WebView) autre.findViewById(R.id.payementWebView)).getJavascriptInterface("Android");
        android2.getClass().getMethod("Retour").invoke(android2);
        assertTrue(autre.isFinishing());
    }

    @Test
    public void sansIdentifiantLePaiementEtLesResultatsSeFerment() {
        // With an empty identifier stored, both screens close as soon as they are created.
        connecte("", "");
        assertTrue(Robolectric.setupActivity(monetbil_payement.class).isFinishing());
        assertTrue(Robolectric.setupActivity(resultatsActivity.class).isFinishing());
    }

    /**
     * Opens the transfer menu, follows its first entry to the transfer screen, fills in the
     * recipient, password and amount, and presses send; the screen is returned so the caller can
     * inspect its WebView.
     */
    private transfert_activity ecranTransfert(String destinataire, String pass_word, String somme) {
        transfertMainActivity menu = Robolectric.setupActivity(transfertMainActivity.class);
        menu.findViewById(R.id.maintransfetT1).performClick();
        transfert_activity ecran = Robolectric.buildActivity(transfert_activity.class, shadowOf(menu).getNextStartedActivity()).setup().get();
        ((EditText) ecran.findViewById(R.id.transID)).setText(destinataire);
        ((PasswordInputView) ecran.findViewById(R.id.trans_pass_word)).setText(pass_word);
        ((EditText) ecran.findViewById(R.id.transSomme)).setText(somme);
        ecran.findViewById(R.id.transB_envoyer).performClick();
        return ecran;
    }

    @Test
    public void transfertVersUnAutreCompte() throws Exception {
        String autre = nouveauCompte("Fanta", "motdepasse7");
        serveur().compte(id).solde = 1000;
        transfert_activity ecran = ecranTransfert(autre, "motdepasse6", "300");
        WebView page = ecran.findViewById(R.id.transwebView);
        // The first page load asks the stub for the recipient, and the confirmation dialog must
        // then name Fanta; the password must not appear in what pageChargee returns for either
        // load.
        assertFalse(pageChargee(page).contains("motdepasse6"));
        assertTrue(texteDialogue(), texteDialogue().contains("Fanta"));
        // Confirming sends the transfer itself: 1000 - 300 leaves 700 for the sender, and the new
        // account goes from 0 to 300.
        appuyer(AlertDialog.BUTTON_POSITIVE);
        assertFalse(pageChargee(page).contains("motdepasse6"));
        assertTrue(texteDialogue().contains("300 XAF envoyes"));
        assertEquals(700, serveur().compte(id).solde);
        assertEquals(300, serveur().compte(autre).solde);
    }

    @Test
    public void transfertRefuseParLeServeurNeDeplaceRien() throws Exception {
        String autre = nouveauCompte("Gael", "motdepasse8");
        serveur().compte(id).solde = 100;
        // With a wrong password the stub refuses at the name lookup, so no confirmation is
        // reached.
        transfert_activity ecran = ecranTransfert(autre, "faux", "60");
        pageChargee(ecran.findViewById(R.id.transwebView));
        assertTrue(texteDialogue().contains("mot de passe incorrect"));

        // Right password but 500 against a balance of 100: the lookup succeeds and the
        // confirmation is accepted, then the stub refuses and the balances stay at 100 and 0.
        ecran = ecranTransfert(autre, "motdepasse6", "500");
        WebView page = ecran.findViewById(R.id.transwebView);
        pageChargee(page);
        appuyer(AlertDialog.BUTTON_POSITIVE);
        pageChargee(page);
        assertTrue(texteDialogue().contains("solde insuffisant"));
        assertEquals(100, serveur().compte(id).solde);
        assertEquals(0, serveur().compte(autre).solde);
    }

    @Test
    public void saisieIncompleteDuTransfertNEnvoieRien() {
        // Each row holds the recipient, password, amount and a fragment the dialog must show:
        // amounts 20 and empty both point to 50 XAF, then come a missing password and a missing
        // recipient; no URL is ever loaded.
        String[][] cas = {{"1001", "motdepasse6", "20", "50 XAF"}, {"1001", "motdepasse6", "", "50 XAF"}, {"1001", "", "100", "mot de passe"}, {"", "motdepasse6", "100", "destinataire"}};
        for (String[] c : cas) {
            transfert_activity ecran = ecranTransfert(c[0], c[1], c[2]);
            assertTrue(texteDialogue(), texteDialogue().contains(c[3]));
            assertNull(shadowOf((WebView) ecran.findViewById(R.id.transwebView)).getLastLoadedUrl());
        }
    }

    /**
     * Same as ecranTransfert, but for the menu's second entry.
     */
    private transfert_solde_parainnage ecranParrainage(String somme, String pass_word) {
        transfertMainActivity menu = Robolectric.setupActivity(transfertMainActivity.class);
        menu.findViewById(R.id.maintransfetT2).performClick();
        transfert_solde_parainnage ecran = Robolectric.buildActivity(transfert_solde_parainnage.class, shadowOf(menu).getNextStartedActivity()).setup().get();
        ((EditText) ecran.findViewById(R.id.trans2Somme)).setText(somme);
        ((PasswordInputView) ecran.findViewById(R.id.trans2_pass_word)).setText(pass_word);
        ecran.findViewById(R.id.trans2B_envoyer).performClick();
        return ecran;
    }

    @Test
    public void soldeDeParrainageVersLeSolde() throws Exception {
        ServeurStub.Compte compte = serveur().compte(id);
        compte.solde_parainage = 500;
        // 500 of referral balance with 200 moved: the main balance becomes 200 and 300 stays as
        // referral balance.
        assertFalse(pageChargee(ecranParrainage("200", "motdepasse6").findViewById(R.id.trans2webView)).contains("motdepasse6"));
        assertEquals(200, compte.solde);
        assertEquals(300, compte.solde_parainage);

        pageChargee(ecranParrainage("100", "faux").findViewById(R.id.trans2webView));
        assertTrue(texteDialogue().contains("mot de passe incorrect"));
        assertEquals(300, compte.solde_parainage);

        // On this screen the amount check answers with a toast rather than a dialog, and sends no
        // request.
        for (String somme : new String[] {"20", ""}) {
            transfert_solde_parainnage ecran = ecranParrainage(somme, "motdepasse6");
            assertTrue(ShadowToast.getTextOfLatestToast().contains("50 XAF"));
            assertNull(shadowOf((WebView) ecran.findViewById(R.id.trans2webView)).getLastLoadedUrl());
        }
    }

    @Test
    public void lesResultatsListentLesPointsEnregistres() throws Exception {
        // Records 12 points for this account by calling the stub's note URL directly, so the
        // results page has one row to show.
        telecharger(urlStub("gestion/envoie_note/requete_envoie_note.php?id=" + id + "&pass_word=motdepasse6&nom_examen=galtatro_direct&points_obtenu=12&type=galtatro"));
        resultatsActivity ecran = Robolectric.setupActivity(resultatsActivity.class);
        String url = shadowOf((WebView) ecran.findViewById(R.id.resultatsWebView)).getLastLoadedUrl();
        assertTrue(url.endsWith("requete_resultats_lecture.php?id=" + id));
        String page = telecharger(url);
        // The stub writes each result as a table row, with the name cell followed by an "N points"
        // cell; this fragment matches across the boundary between the two cells.
        assertTrue(page, page.contains("galtatro_direct</td><td>12 points"));
    }
}

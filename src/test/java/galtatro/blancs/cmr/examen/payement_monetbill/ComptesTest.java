/*
 * Robolectric tests of the account screens against the stub server: logging in, creating an
 * account, getting an identifier and opening help. Each test fills in a screen's fields, clicks,
 * and waits for its WebView to load. It then checks the profile saved in the MesPrefer
 * preferences, the stub's account record or the dialog text; invalid input must load no URL at
 * all.
 */
package galtatro.blancs.cmr.examen.payement_monetbill;

import static galtatro.blancs.cmr.Outils.attendre;
import static galtatro.blancs.cmr.Outils.nouveauCompte;
import static galtatro.blancs.cmr.Outils.pageChargee;
import static galtatro.blancs.cmr.Outils.serveur;
import static galtatro.blancs.cmr.Outils.texteDialogue;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import galtatro.blancs.cmr.Outils;
import galtatro.blancs.cmr.R;
import galtatro.blancs.cmr.examen.MainActivity15;
import galtatro.blancs.cmr.examen.layout.layout2.PasswordInputView;
import galtatro.blancs.cmr.examen.video_aide.Aide_activity;
import stubs.ServeurStub;

@RunWith(RobolectricTestRunner.class)
public class ComptesTest {
    /**
     * The preferences the screens save the profile into; Robolectric gives every test a fresh
     * application, so they start empty.
     */
    private SharedPreferences prefs;

    @Before
    public void demarrer() throws Exception {
        serveur();
        prefs = RuntimeEnvironment.getApplication().getSharedPreferences("MesPrefer", Context.MODE_PRIVATE);
    }

    /**
     * Opens the login screen, types the identifier and password, and presses send.
     */
    private connexion ouvrirConnexion(String id, String pass_word) {
        connexion ecran = Robolectric.setupActivity(connexion.class);
        ((EditText) ecran.findViewById(R.id.connexion_id)).setText(id);
        ((PasswordInputView) ecran.findViewById(R.id.connexion_mot_de_pass)).setText(pass_word);
        ecran.findViewById(R.id.connexion_envoyer).performClick();
        return ecran;
    }

    @Test
    public void seConnecterEnregistreLeProfil() throws Exception {
        String id = nouveauCompte("Amina", "motdepasse1");
        connexion ecran = ouvrirConnexion(id, "motdepasse1");
        // The password must not appear in what pageChargee returns, yet the stub's profile answer
        // still brings it back into the preferences.
        assertFalse(pageChargee(ecran.findViewById(R.id.connexion_webView)).contains("motdepasse1"));
        assertEquals(id, prefs.getString("ID", ""));
        assertEquals("Amina", prefs.getString("nom", ""));
        assertEquals("motdepasse1", prefs.getString("pass_word", ""));
        assertTrue(texteDialogue(), texteDialogue().contains("connexion reussie"));
        // the code_abonnement is made by the callers' fallback, Play services being absent
        attendre(() -> prefs.getString("code_abonnement", "").startsWith("galtatroBlancs"));
    }

    @Test
    public void mauvaisMotDePasseNEnregistreRien() throws Exception {
        String id = nouveauCompte("Bruno", "motdepasse2");
        connexion ecran = ouvrirConnexion(id, "faux");
        pageChargee(ecran.findViewById(R.id.connexion_webView));
        // A refused login leaves ID at its empty default.
        assertEquals("", prefs.getString("ID", ""));
        assertTrue(texteDialogue().contains("incorrect"));
    }

    @Test
    public void champVideNEnvoieRien() {
        // An empty identifier is rejected on the device, before any request is made.
        connexion ecran = ouvrirConnexion("", "motdepasse");
        assertTrue(texteDialogue().contains("remplir tous les champs"));
        assertNull(shadowOf((WebView) ecran.findViewById(R.id.connexion_webView)).getLastLoadedUrl());
    }

    @Test
    public void creerUnCompteEnregistreLeNouveauProfilEtFermeLaConnexion() throws Exception {
        connexion ecranConnexion = Robolectric.setupActivity(connexion.class);
        ecranConnexion.findViewById(R.id.connexion_creer_compte).performClick();
        // Kept so that the account screen's result can be fed back to the login screen later.
        Intent intention = shadowOf(ecranConnexion).getNextStartedActivity();
        creer_compte ecran = Robolectric.buildActivity(creer_compte.class, intention).setup().get();
        ((EditText) ecran.findViewById(R.id.creer_compte_Nom)).setText("Chantal");
        ((PasswordInputView) ecran.findViewById(R.id.creer_pass_word)).setText("secret123");
        ((EditText) ecran.findViewById(R.id.creer_compte_tel)).setText("650000000");
        ((EditText) ecran.findViewById(R.id.creer_compte_email)).setText("chantal@example.org");
        ecran.findViewById(R.id.creer_compte_envoyer).performClick();
        assertFalse(pageChargee(ecran.findViewById(R.id.creer_compte_webView)).contains("secret123"));
        assertFalse(ShadowToast.getTextOfLatestToast().contains("secret123"));

        // The new identifier is the one the stub assigned, read back from the preferences to look
        // up the stub's record.
        String id = prefs.getString("ID", "");
        ServeurStub.Compte compte = serveur().compte(id);
        assertEquals("Chantal", compte.nom);
        assertEquals("650000000", compte.tel);
        // The name and phone are checked on the server side, and the password and email in the
        // saved profile.
        assertEquals("secret123", prefs.getString("pass_word", ""));
        assertEquals("chantal@example.org", prefs.getString("email", ""));

        // A canceled result from the account screen makes the login screen close as well.
        shadowOf(ecranConnexion).receiveResult(intention, Activity.RESULT_CANCELED, null);
        assertTrue(ecranConnexion.isFinishing());
    }

    @Test
    public void nomOuMotDePasseTropCourtNEnvoieRien() {
        creer_compte ecran = Robolectric.setupActivity(creer_compte.class);
        ((EditText) ecran.findViewById(R.id.creer_compte_Nom)).setText("Al");
        ((PasswordInputView) ecran.findViewById(R.id.creer_pass_word)).setText("secret123");
        ecran.findViewById(R.id.creer_compte_envoyer).performClick();
        // "Al" is refused as a name; "Alain" then passes, so the second message is about the
        // password.
        assertTrue(texteDialogue().contains("nom insuffisant"));

        ((EditText) ecran.findViewById(R.id.creer_compte_Nom)).setText("Alain");
        ((PasswordInputView) ecran.findViewById(R.id.creer_pass_word)).setText("court");
        ecran.findViewById(R.id.creer_compte_envoyer).performClick();
        // "court" has 5 characters, under the 7 the message asks for; neither attempt loads a URL.
        assertTrue(texteDialogue().contains("au moins 7"));
        assertNull(shadowOf((WebView) ecran.findViewById(R.id.creer_compte_webView)).getLastLoadedUrl());
    }

    @Test
    public void obtenirUnIdentifiant() throws Exception {
        MainActivity15 ecran = Robolectric.setupActivity(MainActivity15.class);
        ((EditText) ecran.findViewById(R.id.exA15E1)).setText("Denis & Co");
        ((EditText) ecran.findViewById(R.id.exA15E2)).setText("mot#de+passe4");
        ecran.findViewById(R.id.exA15B1).performClick();
        assertFalse(pageChargee(ecran.findViewById(R.id.exA15webView)).contains("passe4"));
        // The stub's answer to this request closes its tags with a backslash, as in <\id>, and the
        // identifier still reaches the preferences.
        String id = prefs.getString("ID", "");
        assertEquals("Denis & Co", serveur().compte(id).nom);
        assertEquals("mot#de+passe4", prefs.getString("pass_word", ""));
        assertTrue(((TextView) ecran.findViewById(R.id.exA15T1)).getText().toString().contains("votre identifiant est:" + id));
    }

    @Test
    public void identifiantDejaEnregistreEstMontreSansRequete() {
        // An identifier that is already stored is shown at once, and no page is loaded.
        Outils.connecte("4242", "motdepasse5");
        MainActivity15 ecran = Robolectric.setupActivity(MainActivity15.class);
        ecran.findViewById(R.id.exA15B1).performClick();
        assertTrue(((TextView) ecran.findViewById(R.id.exA15T1)).getText().toString().contains("4242"));
        assertNull(shadowOf((WebView) ecran.findViewById(R.id.exA15webView)).getLastLoadedUrl());
    }

    @Test
    public void lAideSOuvreDesDeuxEcransDeCompte() {
        // Both account screens, with each one's help button at the same index in boutons.
        Activity[] ecrans = {Robolectric.setupActivity(connexion.class), Robolectric.setupActivity(creer_compte.class)};
        int[] boutons = {R.id.connexion_aide, R.id.creer_compte_aide};
        for (int i = 0; i < 2; i++) {
            ecrans[i].findViewById(boutons[i]).performClick();
            Intent intention = shadowOf(ecrans[i]).getNextStartedActivity();
            Aide_activity aide = Robolectric.buildActivity(Aide_activity.class, intention).setup().get();
            // The help screen's texts, as Outils.textes gathers them from its window, must mention
            // mot de passe.
            assertTrue(Outils.textes(aide.getWindow().getDecorView()).contains("mot de passe"));
        }
    }
}

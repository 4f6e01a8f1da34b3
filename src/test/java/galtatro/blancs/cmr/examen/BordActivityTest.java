/*
 * Drives BordActivity end to end against the stub server. Each test creates and signs in a fresh
 * account, opens a paper either from a button on the programme page or from a saved copy, and then
 * checks one case: grading and offline rereading, rotation, switching modes, a refused paper, or a
 * saved copy with a message. Activities opened through ouvrir are kept so the teardown can close
 * them. A page counts as ready once its header shows a count such as "3 QCM".
 */
package galtatro.blancs.cmr.examen;

import static galtatro.blancs.cmr.Outils.abonner;
import static galtatro.blancs.cmr.Outils.attendre;
import static galtatro.blancs.cmr.Outils.cocher;
import static galtatro.blancs.cmr.Outils.connecte;
import static galtatro.blancs.cmr.Outils.dernierDialogue;
import static galtatro.blancs.cmr.Outils.nouveauCompte;
import static galtatro.blancs.cmr.Outils.pageChargee;
import static galtatro.blancs.cmr.Outils.serveur;
import static galtatro.blancs.cmr.Outils.texteDialogue;
import static galtatro.blancs.cmr.Outils.urlStub;
import static galtatro.blancs.cmr.Outils.vues;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import galtatro.blancs.cmr.R;
import galtatro.blancs.cmr.examen.layout.CustomLinearLayout3c;
import galtatro.blancs.cmr.examen.layout.CustomLinearLayout3cB;
import galtatro.blancs.cmr.examen.layout.CustomLinearLayout4;
import galtatro.blancs.cmr.examen.layout.TextViewLayout3;
import galtatro.blancs.cmr.operation_fichier.save_read_file;

@RunWith(RobolectricTestRunner.class)
public class BordActivityTest {
    /**
     * Every controller built by a test, so fermer can pause, stop and destroy each one. A recreate
     * swaps the activity inside the same controller.
     */
    private final List<ActivityController<BordActivity>> ouvertes = new ArrayList<>();
    private String id;

    @Before
    public void demarrer() throws Exception {
        serveur();
        // A fresh account each time, because the stub server is kept across tests and accounts
        // would otherwise share subscriptions and copies.
        id = nouveauCompte("Idriss", "motdepasse10");
        connecte(id, "motdepasse10");
    }

    @After
    public void fermer() {
        for (ActivityController<BordActivity> c : ouvertes) c.pause().stop().destroy();
    }

    /** The intent that a paper's button on the mock exam's page builds. */
    private Intent epreuve(int numero) throws Exception {
        Intent page = new Intent().putExtra("type_requete", "webView")
                .putExtra("url", urlStub("bords/bord.php?nom=bord_maths&id=" + id + "&pass_word=motdepasse10&code_abonnement=code-test"));
        startActivity bord = Robolectric.buildActivity(startActivity.class, page).setup().get();
        pageChargee(bord.findViewById(R.id.exA22webView));
        vues(bord.findViewById(R.id.exA22LI1), TextViewLayout3.class).get(numero).getChildAt(0).performClick();
        return shadowOf(bord).getNextStartedActivity();
    }

    /**
     * Registers the controller before waiting, so an activity whose wait times out is still closed
     * by fermer.
     */
    private BordActivity ouvrir(Intent intention) throws Exception {
        ActivityController<BordActivity> c = Robolectric.buildActivity(BordActivity.class, intention).setup();
        ouvertes.add(c);
        attendreLaPage(c.get());
        return c.get();
    }

    /**
     * attendre runs the main looper until the first text of the page reads as digits followed by "
     * QCM", or fails after 15 seconds.
     */
    private static void attendreLaPage(BordActivity ecran) throws Exception {
        attendre(() -> vues(ecran.findViewById(R.id.exA23LI1), TextView.class).get(0).getText().toString().matches("\\d+ QCM"));
    }

    private static List<CustomLinearLayout3c> questions(BordActivity ecran) {
        return vues(ecran.findViewById(R.id.exA23LI1), CustomLinearLayout3c.class);
    }

    @Test
    public void composerEtNoterUneEpreuvePuisLaRelireHorsLigne() throws Exception {
        abonner(id, "motdepasse10", "bord_maths");
        Intent intention = epreuve(0);
        BordActivity ecran = ouvrir(intention);
        ViewGroup page = ecran.findViewById(R.id.exA23LI1);
        assertEquals(3, questions(ecran).size());
        assertEquals(3, vues(questions(ecran).get(0), CheckBox.class).size());
        assertEquals(1, vues(page, CustomLinearLayout4.class).size());

        // Two right ticks and one wrong tick must give a grade of 2 in the grade dialog.
        cocher(questions(ecran).get(0), true);
        cocher(questions(ecran).get(1), true);
        cocher(questions(ecran).get(2), false);
        ecran.findViewById(R.id.exA23T2_note).performClick();
        assertTrue(texteDialogue().contains("est: 2"));
        // dialogB2 confirms the correction, and the "correction terminée" toast marks its end.
        dernierDialogue().findViewById(R.id.dialogB2).performClick();
        attendre(() -> "correction terminée".equals(ShadowToast.getTextOfLatestToast()));

        // After the correction, the paper's copy must be on disk with the result_local okay mark.
        String copie = save_read_file.lireFichierTexte_plus_dossier_principal(ecran, "bord_maths_maths_1.txt");
        assertTrue(copie.contains("<result_local>okay</result_local>"));
        // Port 1 on the loopback is expected to refuse connections, so this reopening has to build
        // its questions from the saved copy.
        ouvrir(new Intent(intention).putExtra("url", "http://127.0.0.1:1/absent"));
    }

    /**
     * recreate rebuilds the activity inside the same controller, and the second question's ticks
     * must come back as the same 0/1 list.
     */
    @Test
    public void uneRotationGardeLesCoches() throws Exception {
        abonner(id, "motdepasse10", "bord_maths");
        BordActivity ecran = ouvrir(epreuve(1));
        cocher(questions(ecran).get(1), true);
        ArrayList<Integer> coches = questions(ecran).get(1).getCheci();
        ActivityController<BordActivity> c = ouvertes.get(0).recreate();
        attendreLaPage(c.get());
        assertEquals(coches, questions(c.get()).get(1).getCheci());
    }

    /**
     * Switches to mode 2 and back to mode 1 through exA23CH1 and the confirm button. Each switch
     * must replace the activity and name the mode, and show either 3 CustomLinearLayout3cB views
     * in mode 2 or 3 CustomLinearLayout3c views in mode 1.
     */
    @Test
    public void leModeDeuxPuisRetourAuModeUn() throws Exception {
        abonner(id, "motdepasse10", "bord_maths");
        BordActivity ecran = ouvrir(epreuve(0));
        for (int mode = 2; mode >= 1; mode--) {
            ecran.findViewById(R.id.exA23CH1).performClick();
            BordActivity avant = ecran;
            dernierDialogue().findViewById(R.id.dialogB2).performClick();
            // Runs the queued recreation, so ouvertes.get(0) returns the new activity.
            shadowOf(Looper.getMainLooper()).idle();
            ecran = ouvertes.get(0).get();
            assertFalse(ecran == avant);
            attendreLaPage(ecran);
            assertTrue(((TextView) ecran.findViewById(R.id.exA23CH1)).getText().toString().contains("mode " + mode));
            assertEquals(mode == 2 ? 3 : 0, vues(ecran.findViewById(R.id.exA23LI1), CustomLinearLayout3cB.class).size());
            assertEquals(mode == 2 ? 0 : 3, questions(ecran).size());
        }
    }

    /**
     * Without abonner the account is not subscribed. After the server answers for paper maths_2,
     * the old saved copy must be replaced by one saying "pas abonne".
     */
    @Test
    public void uneEpreuveRefuseeSupprimeSaCopie() throws Exception {
        Intent intention = new Intent().putExtra("type_requete", "webView").putExtra("src_local", "bord_maths_maths_2.txt")
                .putExtra("url", urlStub("bords/epreuve.php?nom=bord_maths&epreuve=maths_2&id=" + id + "&pass_word=motdepasse10"));
        // Written before the activity starts, so the copy is on disk before the activity is set
        // up.
        save_read_file.sauvegarderFichierTexte_plus_dossier_principal(serveurContexte(), "bord_maths_maths_2.txt", "ancienne copie");
        ActivityController<BordActivity> c = Robolectric.buildActivity(BordActivity.class, intention).setup();
        ouvertes.add(c);
        pageChargee(c.get().findViewById(R.id.exA23webView));
        // Emptying the copy alone would also end this wait, which is why the next line checks for
        // the new text.
        attendre(() -> !save_read_file.lireFichierTexte_plus_dossier_principal(c.get(), "bord_maths_maths_2.txt").contains("ancienne copie"));
        assertTrue(save_read_file.lireFichierTexte_plus_dossier_principal(c.get(), "bord_maths_maths_2.txt").contains("pas abonne"));
    }

    /**
     * Opens a handwritten copy with an address that cannot be reached. The copy holds a box entry
     * that only carries a message, three questions (two with a correction2) and the result_local
     * okay mark.
     */
    @Test
    public void uneCopieAvecUnMessageEtDeuxCorrectionsDeSuite() throws Exception {
        save_read_file.sauvegarderFichierTexte_plus_dossier_principal(serveurContexte(), "bord_test.txt",
                "<QCM><layout>box</layout><box>Lisez bien chaque question</box></QCM>\n"
                + "<QCM><ENONCE>1+1=?</ENONCE><REPONSE>1</REPONSE><QCM1>2</QCM1><QCM2>3</QCM2><correction2>1+1=2</correction2></QCM>\n"
                + "<QCM><ENONCE>2+2=?</ENONCE><REPONSE>1</REPONSE><QCM1>4</QCM1><QCM2>5</QCM2><correction2>2+2=4</correction2></QCM>\n"
                + "<QCM><ENONCE>2+3=?</ENONCE><REPONSE>2</REPONSE><QCM1>4</QCM1><QCM2>5</QCM2></QCM>\n<result_local>okay</result_local>");
        BordActivity ecran = ouvrir(new Intent().putExtra("src_local", "bord_test.txt").putExtra("url", "http://127.0.0.1:1/absent"));
        // Expects two CustomLinearLayout4 views, one for each question that has a correction2.
        assertEquals(2, vues(ecran.findViewById(R.id.exA23LI1), CustomLinearLayout4.class).size());
        // Passing the dialog text as the assertion message shows that text when the check fails.
        assertTrue(texteDialogue(), texteDialogue().contains("Lisez bien chaque question"));
        dernierDialogue().findViewById(R.id.dialogB2).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // String.valueOf turns a missing toast into "null", so the check still runs when no toast
        // was shown.
        assertFalse(String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("patientez"));
    }

    /**
     * The application context exists before any activity, so it can write the saved copies the
     * activity will then read.
     */
    private static android.content.Context serveurContexte() {
        return org.robolectric.RuntimeEnvironment.getApplication();
    }
}

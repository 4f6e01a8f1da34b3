/*
 * Tests the screens' building blocks directly, each added to a bare Activity. The groups are
 * MyService's broadcast reply, the question views and their grading and correction rules,
 * backslash and script handling in the web views, TextViewLayout2's navigation, the kusa_layout
 * AES round trip, text_html, and PasswordInputView. question() builds the four lists the question
 * views read, notes() ticks each choice alone and collects the grades, and champ() reads a private
 * String field through reflection. The question views are each built with the same trailing 7 and
 * 1, so the same arguments give the same choice order.
 */
package galtatro.blancs.cmr.examen.layout;

import static galtatro.blancs.cmr.Outils.attendre;
import static galtatro.blancs.cmr.Outils.serveur;
import static galtatro.blancs.cmr.Outils.vues;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.text.InputType;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import galtatro.blancs.cmr.examen.layout.layout2.PasswordInputView;
import galtatro.blancs.cmr.examen.payement_monetbill.text_html;

@RunWith(RobolectricTestRunner.class)
public class PartiesTest {
    /**
     * A plain Activity used as context, as the receiver's host, and as the starter of intents.
     */
    private Activity activite;

    @Before
    public void demarrer() throws Exception {
        serveur();
        activite = Robolectric.setupActivity(Activity.class);
    }

    /** [statement], [right answers], [choices], [web]: the list that the question views read. */
    private static ArrayList<ArrayList<String>> question() {
        // List 0 is the statement, list 1 the right answer "5", list 2 the three choices, and list
        // 3 an empty web entry.
        return new ArrayList<>(Arrays.asList(new ArrayList<>(Arrays.asList("2+3=?")), new ArrayList<>(Arrays.asList("5")),
                new ArrayList<>(Arrays.asList("4", "5", "6")), new ArrayList<>(Arrays.asList(""))));
    }

    /** Ticks one choice alone and returns the grade that it gets. */
    private static List<Integer> notes(List<CheckBox> choix, java.util.function.IntSupplier note) {
        List<Integer> notes = new ArrayList<>();
        for (CheckBox c : choix) {
            // Only c stays ticked; with three choices this gives three grades, and a correct view
            // puts its single 1 at the right answer's shuffled position.
            for (CheckBox autre : choix) autre.setChecked(autre == c);
            notes.add(note.getAsInt());
        }
        return notes;
    }

    private static String champ(Object objet, String nom) throws Exception {
        // getDeclaredField looks only at the object's own class, so the field must be declared
        // there; otherwise NoSuchFieldException is thrown.
        Field f = objet.getClass().getDeclaredField(nom);
        f.setAccessible(true);
        return (String) f.get(objet);
    }

    @Test
    public void leServiceRepondOKPuisNEcouteplusApresSaDestruction() throws Exception {
        List<String> reponses = new ArrayList<>();
        // Collects each messageFromService reply broadcast back to the activity.
        activite.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                reponses.add(intent.getStringExtra("messageFromService"));
            }
        }, new IntentFilter("com.example.broadcastcommunication.SERVICE_TO_ACTIVITY"), Context.RECEIVER_EXPORTED);
        // create() runs the service's onCreate only; that is enough for it to answer the
        // activity's broadcast.
        ServiceController<MyService> service = Robolectric.buildService(MyService.class).create();
        activite.sendBroadcast(new Intent("com.example.broadcastcommunication.ACTIVITY_TO_SERVICE").putExtra("messageFromActivity", "?"));
        // Exactly one reply, "OK", to the "?" message.
        attendre(() -> reponses.equals(Arrays.asList("OK")));

        service.destroy();
        activite.sendBroadcast(new Intent("com.example.broadcastcommunication.ACTIVITY_TO_SERVICE"));
        // The pause and the main looper idle let any late reply arrive before the check that there
        // is still only one.
        Thread.sleep(100);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("OK"), reponses);
    }

    @Test
    public void laQuestionWebSesCasesSaNoteEtSaCorrection() throws Exception {
        CustomLinearLayout3cw vue = new CustomLinearLayout3cw(activite, question(), 7, 1);
        WebView page = vues(vue, WebView.class).get(0);
        // The statement reaches the WebView through loadDataWithBaseURL.
        assertTrue(shadowOf(page).getLastLoadDataWithBaseURL().data.contains("2+3=?"));
        List<CheckBox> choix = vues(vue, CheckBox.class);
        List<Integer> notes = notes(choix, vue::getNote);
        // Summing to 1 means exactly one choice scores on its own.
        assertEquals(1, notes.stream().mapToInt(Integer::intValue).sum());
        int juste = notes.indexOf(1);

        choix.get(juste).setChecked(true);
        // The right choice plus the next one (wrapping, e.g. 2 → 0) makes the question score 0.
        choix.get((juste + 1) % 3).setChecked(true);
        assertEquals(0, vue.getNote());
        ArrayList<Integer> coches = vue.getCheci();
        CustomLinearLayout3cw autre = new CustomLinearLayout3cw(activite, question(), 7, 1);
        // Ticks restored onto a view built with the same arguments come back as the same list.
        autre.setCheci(coches);
        assertEquals(coches, autre.getCheci());

        // initView3(1) swaps in the correction: the right answer "5" followed by a LaTeX bold ✅,
        // and a ❌ for the wrong tick.
        vue.initView3(1);
        String correction = shadowOf(page).getLastLoadDataWithBaseURL().data;
        assertTrue(correction.contains("5\\textbf{ ✅}"));
        assertTrue(correction.contains("❌"));
    }

    @Test
    public void lesReglesDeNoteEtDeCorrectionDesQuestions() throws Exception {
        // one right choice alone scores 1; a wrong one ticked with it makes the question 0
        CustomLinearLayout3c c = new CustomLinearLayout3c(activite, question(), 7, 1);
        List<CheckBox> choix = vues(c, CheckBox.class);
        // Finds which box holds the right answer after the shuffle.
        int juste = notes(choix, c::getNote).indexOf(1);
        choix.get(juste).setChecked(true);
        // (juste + 2) % 3 is always a different box, e.g. 1 → 0.
        choix.get((juste + 2) % 3).setChecked(true);
        assertEquals(0, c.getNote());
        c.initView3(1);
        // The correction text is kept in the private field chaine.
        assertTrue(champ(c, "chaine").contains("5\\textbf{ ✅}"));
        assertTrue(champ(c, "chaine").contains("❌"));

        // the same seed shuffles the same way, so saved ticks land on the same choices
        CustomLinearLayout3c meme = new CustomLinearLayout3c(activite, question(), 7, 1);
        // Both views give the same grade for each box, so they shuffled the choices in the same
        // order.
        assertEquals(notes(choix, c::getNote), notes(vues(meme, CheckBox.class), meme::getNote));

        // mode 2: a number button marks its choice right or wrong on tap
        CustomLinearLayout3cB b = new CustomLinearLayout3cB(activite, question(), 7, 1);
        List<android.widget.Button> boutons = vues(b, android.widget.Button.class);
        // One numbered button per choice.
        assertEquals(3, boutons.size());
        for (android.widget.Button bouton : boutons) bouton.performClick();
        String marques = champ(b, "chaine");
        // The -1 limit keeps empty trailing pieces, so the piece count minus one is the mark
        // count: "a✅b" splits in two, i.e. one mark.
        assertEquals(1, marques.split("✅", -1).length - 1);
        assertEquals(2, marques.split("❌", -1).length - 1);

        // a question with a correction shows read-only: no box to tick
        CustomLinearLayout4 lecture = new CustomLinearLayout4(activite, question(), 7);
        assertEquals(0, vues(lecture, CheckBox.class).size());
        // A read-only question gives grade 0.
        assertEquals(0, lecture.getNote());
    }

    @Test
    public void lesCorrectionsSansPageWebEtLesMarquesAuDelaDeNeuf() throws Exception {
        // the web entry (list 3) is optional: each correction still shows without it
        ArrayList<ArrayList<String>> q = question();
        // Leaves only the statement, answer and choice lists.
        q.remove(3);
        CustomLinearLayout3c c = new CustomLinearLayout3c(activite, q, 7, 1);
        c.initView3(1);
        assertTrue(champ(c, "chaine").contains("5\\textbf{ ✅}"));
        new CustomLinearLayout3cw(activite, q, 7, 1).initView3(1);
        CustomLinearLayout3cB b = new CustomLinearLayout3cB(activite, q, 7, 1);
        // These calls only have to run without throwing when list 3 is absent.
        b.corrigerex(0);

        // with ten choices, button 1 marks choice 1 and leaves choice 10's marker whole
        ArrayList<ArrayList<String>> dix = question();
        // Ten choices, so choice 10's text begins with choice 1's number.
        dix.set(2, new ArrayList<>(Arrays.asList("1", "2", "3", "4", "5", "6", "7", "8", "9", "10")));
        CustomLinearLayout3cB boutons = new CustomLinearLayout3cB(activite, dix, 7, 1);
        vues(boutons, android.widget.Button.class).get(0).performClick();
        // Choice 10's marker text still holds "aaaaaa10}", so marking choice 1 did not match
        // inside it.
        assertTrue(champ(boutons, "chaine").contains("aaaaaa10}"));
    }

    @Test
    public void lesPagesWebGardentUnBackslashEchappeSesAttributsEtSesScripts() {
        // In the source "\\\\nu" is two backslashes then "nu"; the page must show one backslash,
        // turn the apostrophe in the text into &#39;, and keep the attribute and the script as
        // written.
        WebviewLayout vue = new WebviewLayout(activite, "<web><p>l'eau \\\\nu</p><img src='a.png'><script>var s='x';</script></web>");
        String page = shadowOf(vues(vue, WebView.class).get(0)).getLastLoadDataWithBaseURL().data;
        assertTrue(page, page.contains("<p>l&#39;eau \\nu</p><img src='a.png'><script>var s='x';</script>"));

        ArrayList<ArrayList<String>> q = question();
        q.set(3, new ArrayList<>(Arrays.asList("<p>\\\\nu</p>")));
        CustomLinearLayout3c c = new CustomLinearLayout3c(activite, q, 7, 1);
        // The question's web entry (list 3) is shown in a WebView with the same backslash rule.
        c.ajouteWebView(activite, q);
        assertTrue(shadowOf(vues(c, WebView.class).get(0)).getLastLoadDataWithBaseURL().data.contains("<p>\\nu</p>"));
    }

    @Test
    public void laQuestionDuProgramme() {
        // A parsed question whose REPONSE is 2, which makes "5" the right choice.
        ArrayList<String> qcm = traitementDeDonnee2Question();
        CustomLinearLayout3 vue = new CustomLinearLayout3(activite, qcm, 0);
        List<CheckBox> choix = vues(vue, CheckBox.class);
        assertEquals(3, choix.size());
        // Two JLatexMathView views show the question's formulas.
        assertEquals(2, vues(vue, ru.noties.jlatexmath.JLatexMathView.class).size());
        assertEquals(1, java.util.Collections.frequency(notes(choix, vue::getNote), 1));
        // Ticking every box gives 0, as a wrong tick does.
        for (CheckBox c : choix) c.setChecked(true);
        assertEquals(0, vue.getNote());
    }

    private static ArrayList<String> traitementDeDonnee2Question() {
        // QCMgeneral1e parses the QCM markup into one list per question; get(0) takes the first.
        return galtatro.blancs.cmr.examen.methodemathexo.traitementDeDonnee2
                .QCMgeneral1e("<QCM><ENONCE>2+3=?</ENONCE><REPONSE>2</REPONSE><QCM1>4</QCM1><QCM2>5</QCM2><QCM3>6</QCM3></QCM>").get(0);
    }

    @Test
    public void leBoutonTexteDeuxOuvreA1OuA2AvecSonUrl() {
        Intent a1 = new Intent(activite, Activity.class).setAction("A1");
        Intent a2 = new Intent(activite, Activity.class).setAction("A2");
        for (String cible : new String[]{"A1", "A2"}) {
            TextViewLayout2 vue = new TextViewLayout2(activite, a1, a2,
                    "<titre>Aller__plus_loin</titre><activity>" + cible + "</activity><url>http://exemple/page</url>");
            TextView titre = vues(vue, TextView.class).get(0);
            assertEquals("Aller\nplus loin", titre.getText().toString());
            titre.performClick();
            Intent ouverte = shadowOf(activite).getNextStartedActivity();
            // The activity tag picks the intent with that action, and the URL goes along as the
            // "url" extra.
            assertEquals(cible, ouverte.getAction());
            assertEquals("http://exemple/page", ouverte.getStringExtra("url"));
        }
    }

    @Test
    public void chiffrementAESAllerRetour() {
        String texte = "<QCM><layout>text</layout><text>é à ✅</text></QCM>";
        // Accented letters and ✅ survive the encrypt and decrypt round trip.
        assertEquals(texte, kusa_layout.decryptAES(kusa_layout.encryptAES(texte)));
        // Input that is not ciphertext decrypts to an empty string instead of throwing.
        assertEquals("", kusa_layout.decryptAES("pas un texte chiffre"));
    }

    @Test
    public void texteHtmlEtChampMotDePasse() {
        TextView vue = new TextView(activite);
        text_html.setText_Style(vue, "<b>gras</b>   et\n texte");
        // Bold is kept while runs of spaces and line breaks collapse: "gras   et\n texte" → "gras
        // et texte".
        assertEquals("gras et texte", vue.getText().toString());
        // The single StyleSpan covers "gras", characters 0 to 4.
        assertEquals(1, ((Spanned) vue.getText()).getSpans(0, 4, StyleSpan.class).length);
        EditText saisie = new EditText(activite);
        saisie.setText("bonjour");
        // getText_html returns the field's text as HTML, closed by a paragraph tag.
        assertTrue(text_html.getText_html(saisie).contains("bonjour</p>"));

        PasswordInputView motDePasse = new PasswordInputView(activite);
        EditText champ = vues(motDePasse, EditText.class).get(0);
        // setText and setHint go to the inner EditText.
        motDePasse.setText("secret");
        motDePasse.setHint("code");
        assertEquals("secret", motDePasse.getText_to_string());
        assertEquals("code", champ.getHint().toString());
        CheckBox montrer = vues(motDePasse, CheckBox.class).get(0);
        montrer.setChecked(true);
        // Only the variation bits are compared; when checked, the password shows as plain text.
        assertEquals(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD, champ.getInputType() & InputType.TYPE_MASK_VARIATION);
        montrer.setChecked(false);
        assertEquals(InputType.TYPE_TEXT_VARIATION_PASSWORD, champ.getInputType() & InputType.TYPE_MASK_VARIATION);
        // clearText leaves an empty string, not null.
        motDePasse.clearText();
        assertEquals("", motDePasse.getText_to_string());
    }
}

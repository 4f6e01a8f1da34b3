/*
 * Shows a multiple-choice question as a vertical LinearLayout. It holds a JLatexMathView with the
 * statement and its shuffled choices, then rows of numbered buttons (one per choice), and
 * optionally a WebView for HTML appended by ajouteWebView. The data lists hold the statement, the
 * correct choices, every choice and optional HTML at indexes 0 to 3. The constructor fills chh,
 * chhc and chaine through initView. Tapping button i+1 then calls corriger(i), which edits chaine
 * in place and re-renders, so marks build up tap by tap.
 */
package galtatro.blancs.cmr.examen.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import galtatro.blancs.cmr.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Random;

import ru.noties.jlatexmath.JLatexMathView;

public class CustomLinearLayout3cB extends LinearLayout {

    private static final String TAG = "CustomLinearLayout";
    private JLatexMathView math;
    private WebView web;
    private String QCM = "";
    private String Correction = "";
    private Random random = new Random();
    private String chaine = "";
    private int note = 0;
    private int noteverou = 0;
    private ArrayList<CheckBox> checkboxA = new ArrayList<CheckBox>();
    private String ch1, ch1c, ch2, ch3, ch4, ch5, ch6;
    private int Minheight = 10 ;
    private String web_image;
    private String enoncee , correct ,enoncee1;
    ArrayList<String> chh,chhc;
    String likee,id_2,ddate1,affichee,matiere;
    private ArrayList<ArrayList<String>> donnee;
    private LinearLayout currentRow;


    public CustomLinearLayout3cB(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomLinearLayout3cB(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
    /**
     * graine seeds the choice shuffle and numero is printed in the QCM heading; nb_al keeps the
     * seed once init returns.
     */
    public CustomLinearLayout3cB(Context context , ArrayList<ArrayList<String>> _donnee ,int graine ,int numero ) {
        super(context);
        this.donnee = _donnee ;

        init(context ,_donnee , graine , numero);
        nb_al = graine ;
    }


    private int index =0;
    private int nb_al = 0;

    private void init(Context context , ArrayList<ArrayList<String>> _donnee ,int graine ,int numero ) {
        this.donnee = _donnee ;
        Log.d("custom3c", "donnee" + donnee );
        setOrientation(VERTICAL);
        setBackground(getResources().getDrawable(R.drawable.rectangle2));
        LayoutInflater inflater = LayoutInflater.from(context);
        setPadding(0, 0, 0, 10);


        View form = inflater.inflate(R.layout.jlatexmathview1, this, false);
        math = form.findViewById(R.id.A0jlatex1);
        initView(_donnee , graine,numero);

        addView(math);

        //------------------------------- boutons -------------------------------------------
        int numberOfCheckBoxes = _donnee.get(2).size();
        currentRow = null ;
        // Rows hold 4 buttons, or 5 when the count leaves remainder 1: 5 choices give one row of
        // 5, 9 give rows of 5 and 4, and 6 give rows of 4 and 2.
        int nbr = 4;
        if(numberOfCheckBoxes%4==1) { nbr++; }
        for (int i = 0; i < numberOfCheckBoxes; i++) {
            // Vérifiez si vous devez créer une nouvelle ligne
            if (i == 0 || i % nbr == 0) {
                // S'il y a une ligne existante, ajoutez-la à la mise en page verticale principale
                if (i % nbr == 0 && i != 0) {
                    // A full row is attached only when the next one starts, which keeps the rows
                    // in order.
                    addView(currentRow);
                }
                View currentRow1 = inflater.inflate(R.layout.layout1, this, false);
                currentRow = currentRow1.findViewById(R.id.ALLI1);
            }

            View cc = inflater.inflate(R.layout.button_layout, this, false);
            Button button = cc.findViewById(R.id.template_button);
            button.setText((i+1)+"");
            this.nb_al = graine;
            // The loop variable changes, so the listener captures this per-iteration copy; each
            // button then corrects the choice at its own 0-based position.
            int index2 = i;
            button.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                   corriger(index2);
                }
            });
            currentRow.addView(button);

            if (i == numberOfCheckBoxes - 1 ) {
                // Ajoutez la dernière ligne si elle n'est pas vide
                if (currentRow.getChildCount() != 0) {
                    // A button was just added, so this last row is never empty; with no choices
                    // only the LaTeX view is shown.
                    addView(currentRow);
                }
            }
        }
        setMinimumHeight(20);

    }


    // construire le LaTeX de la question
    private void initView(ArrayList<ArrayList<String>> _donnee , int graine ,int numero ) {
        web_image = "";

        enoncee = _donnee.get(0).get(0);
        chhc = _donnee.get(1);
        // chh and chhc are the data list's own inner lists, so the in-place shuffle below also
        // reorders list 2 for the caller.
        chh = _donnee.get(2);
        try {
            web_image = _donnee.get(3).get(0);
        } catch (Exception e){

        }
        chaine = "QCM" + numero+": \\\\" + enoncee;

        Random random = new Random(graine);
        // Seeded with graine, so the order depends only on the seed and on list 2's order before
        // the call; button i refers to chh entry i in this order.
        Collections.shuffle(chh, random);

        for (int i = 0; i < chh.size(); i++) {
            String ss = lesBares(chh.get(i));
            chaine += "\\\\ \\[\\begin{array}{*{20}{c}}\n" +
                    "{ \\textbf{" + (i + 1) + ")" + ss +" } }&{" + chh.get(i) + " aaaaaa"+(i+1)+"}" +
                    "\\end{array}\\]" +
                    " \\\\ \\\\ \\\\";
        }
        chaine = "\\textbf{" + chaine + "}";
        // chaine garde les marqueurs pour corriger(), seul l'affichage en est nettoye
        String latex = replacee(chaine);
        math.setLatex(latex);
    }

    /**
     * Refreshes the fields from donnee, loads web_image into web, and renders chaine directly with
     * its markers included; i must be a valid index into list 2.
     */
    public void corrigerex(int i){

        enoncee = donnee.get(0).get(0);
        chhc = donnee.get(1);
        chh = donnee.get(2);
        try {
            web_image = donnee.get(3).get(0);
        } catch (Exception e){

        }
        initViewWeb(web_image);
        lesBares(chh.get(i));

        verification(chhc, chh.get(i));
        math.setLatex(chaine);
    }

    /**
     * Replaces choice i+1's marker in chaine with a check mark when the choice is correct and a
     * cross otherwise, and keeps the result. Earlier marks therefore stay, and a second tap on the
     * same button finds no marker and changes nothing. The other markers are stripped only for the
     * render. Example: tapping button 2 when chh entry 1 is correct puts a check mark after that
     * choice.
     */
    public void corriger(int i){


        lesBares(chh.get(i));

        int num = verification(chhc, chh.get(i));
        String rep = "";
        if (num == 1) {
            rep = "\\textbf{ ✅}";
        } else {
            rep = "\\textbf{ ❌}";
        }


        // Matching the closing brace as well keeps marker 1 from hitting the start of marker 10.
        chaine = chaine.replace("aaaaaa"+(i+1)+"}" , rep+"}" );
        String latex = replacee(chaine);
        math.setLatex(latex);
    }

    /**
     * Returns 1 when chc equals any entry of ch by exact String.equals, else 0.
     */
    private int verification(ArrayList<String> ch, String chc) {
        int n = 0;
        for (int i = 0; i < ch.size(); i++) {
            if (ch.get(i).equals(chc)) {
                n = 1;
            }
        }
        return n;
    }

    /**
     * Runs from the last choice's number down to 1 so that "aaaaaa1" does not cut into "aaaaaa10"
     * and leave a "0".
     */
    private String replacee(String ch) {
        for (int z = chh.size(); z > 0; z--) {
            ch = ch.replace("aaaaaa" + z, "");
        }
        return ch;
    }

    public int getNote() {
        noteverou=0;
        note = 0;

        for (int i = 0; i < checkboxA.size(); ++i) {
            if (checkboxA.get(i).isChecked()) {

                note = test(i);
            }
        }
        return note;
    }

    private int test(int i) {
        note = 0;

        if (verification(chhc, chh.get(i)) == 1) {
            if (noteverou == 0) {
                note++;
            }
        } else {
            noteverou = 1;
            --note;
        }
        if (note<0) {
            note = 0;
        }
        return note;
    }

    /**
     * Counts non-overlapping double-backslash pairs from left to right, including one at the very
     * end.
     */
    private static int compteDoubleBare(String ch) {
        int n = 0;
        int ind = 0;

        while ((ind = ch.indexOf("\\\\")) >= 0) {
            ch = ch.substring(ind + 2, ch.length());
            n++;
        }

        return n;
    }

    /**
     * Emits a line break and a bar for each double backslash in the choice, stopping at a pair
     * that ends the string.
     */
    private static String lesBares(String ch) {
        String s = "";
        int ind = 0;

        while ((ind = ch.indexOf("\\\\")) >= 0) {
            if(ind + 2 >= ch.length()) break;
            ch = ch.substring(ind + 2, ch.length());
            s += "\\\\ |";
        }

        return s;
    }

    /**
     * Appends the WebView only when list 3's first entry is not blank after removing spaces; list
     * 3 must exist.
     */
    public void ajouteWebView(Context context , ArrayList<ArrayList<String>> _donnee) {
        LayoutInflater inflater1 = LayoutInflater.from(context);
        View vue = inflater1.inflate(R.layout.webviewlayout, this, false);
        web = vue.findViewById(R.id.web2);
        String web1 = _donnee.get(3).get(0);
        if (!web1.replace(" ", "").equals("")) {
            initViewWeb(web1);
            addView(web);
        }

    }

    /**
     * Loads the unescaped, tidied HTML with JavaScript on and the asset folder as base URL; any
     * exception is only logged.
     */
    private void initViewWeb(String web1) {
        try {
            String html = traiterHtmlRecu(web1);
            html = cleanHtmlString(html);
            web.getSettings().setJavaScriptEnabled(true);
            web.loadDataWithBaseURL("file:///android_asset/", html, "text/html", "UTF-8", null);
        } catch ( Exception e ){
            Log.d("customLayout3c" ,"webView");
        }
    }
    /**
     * Strips one leading and one trailing quote, then unescapes, parking escaped backslashes as
     * NUL first so they are not read as the start of another escape.
     */
    public String traiterHtmlRecu(String htmlRecu) {
        // Supprimer les guillemets entourant la chaîne
        String htmlTraite = htmlRecu.replaceAll("^\"|\"$", "");

        // Remplacer les caractères spéciaux
        htmlTraite = htmlTraite.replace("\\\\", "\0")
                .replace("\\n", "\n")
                .replace("\\\"", "\"")
                .replace("\0", "\\");

        return htmlTraite;
    }
    /**
     * Returns null for null. An apostrophe becomes &#39; only when the next angle bracket after it
     * is a '<' that does not open '</script', or when there is none, so apostrophes inside tags
     * and scripts stay.
     */
    public static String cleanHtmlString(String s) {
        if (s == null)
            return null;

        // Remplacer les espaces insécables et spéciaux par un espace simple
        s = s.replaceAll("[\u00A0\u2000-\u200A\u202F\u205F\u3000]", " ");

        // Supprimer les espaces multiples restants
        s = s.replaceAll(" +", " ");

        // Remplacer les apostrophes du texte par l'entité HTML correspondante, hors balises et scripts
        s = s.replaceAll("'(?=[^<>]*(?:<(?!/script)|$))", "&#39;");

        // Supprimer les caractères de contrôle non imprimables, sauf retour à la ligne et tabulation
        s = s.replaceAll("[\\p{Cntrl}&&[^\r\n\t]]", "");

        // Couper les espaces en début et fin de chaîne
        s = s.trim();

        return s;
    }


}

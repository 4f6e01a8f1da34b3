/*
 * Builds a multiple-choice question card as a vertical LinearLayout. It holds a JLatexMathView
 * with the statement and its shuffled choices, rows of numbered checkboxes below it (one per
 * choice), and optionally a WebView for HTML. The data lists hold the statement at index 0, the
 * correct choices at 1, every choice at 2 and optional HTML at 3. A data constructor runs init or
 * init2, which render the LaTeX through initView or initView2 and then add the checkbox rows, so
 * checkbox i lines up with chh entry i in its shuffled order. getNote, getCheci and initView3(int)
 * later read the boxes against chh and chhc, and ajouteWebView is called separately to append the
 * HTML view.
 */
package galtatro.blancs.cmr.examen.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import galtatro.blancs.cmr.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Random;

import ru.noties.jlatexmath.JLatexMathView;

public class CustomLinearLayout3c extends LinearLayout {

    private static final String TAG = "CustomLinearLayout";
    private JLatexMathView math;
    private WebView web;
    private String QCM = "";
    private String Correction = "";
    private Random random = new Random();
    /**
     * Full LaTeX as last built, still holding the per-choice markers; initView3 overwrites it with
     * the correction text.
     */
    private String chaine = "";
    /**
     * Scratch state for getNote and test: noteverou turns 1 once a ticked box holds a wrong
     * choice, and it stays 1 until getNote resets it.
     */
    private int note = 0;
    private int noteverou = 0;
    /**
     * Checkboxes in creation order; entry i is the box labelled i+1 and is scored against chh
     * entry i.
     */
    private ArrayList<CheckBox> checkboxA = new ArrayList<CheckBox>();
    private String ch1, ch1c, ch2, ch3, ch4, ch5, ch6;
    private int Minheight = 10 ;
    private String web_image;
    private String enoncee , correct ,enoncee1;
    /**
     * chh holds every choice and chhc the correct ones; both are the data list's own inner lists,
     * reassigned by each initView method.
     */
    ArrayList<String> chh,chhc;
    String likee,id_2,ddate1,affichee,matiere;
    /**
     * Kept so initView3(int) can rebuild the correction after construction without being passed
     * the data again.
     */
    private ArrayList<ArrayList<String>> donnee;
    /**
     * Row receiving checkboxes during a build loop; it is attached to this layout only once it is
     * full or the last box is placed.
     */
    private LinearLayout currentRow;


    /**
     * Built this way, as from XML, the layout gets no question, LaTeX view or checkboxes, and
     * math, chh and chhc stay null.
     */
    public CustomLinearLayout3c(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomLinearLayout3c(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
    /**
     * graine seeds the shuffle of the choices and numero is printed in the QCM heading.
     */
    public CustomLinearLayout3c(Context context ,ArrayList<ArrayList<String>> _donnee,int graine ,int numero ) {
        super(context);
        this.donnee = _donnee ;

        init(context ,_donnee , graine , numero);
    }
    /**
     * checi holds one 0/1 entry per choice in shuffled order, and each entry picks the checkbox
     * template for its box.
     */
    public CustomLinearLayout3c(Context context , ArrayList<ArrayList<String>> _donnee , ArrayList<Integer> checi ,int graine ,int numero ) {
        super(context);
        this.donnee = _donnee ;
        init2(context ,_donnee, checi , graine , numero);
    }

    /**
     * The LaTeX view is added before the rows, so the question always sits above its checkboxes.
     */
    private void init(Context context ,ArrayList<ArrayList<String>> _donnee,int graine ,int numero) {
        Log.d("custom3c", "donnee" + donnee );
        setOrientation(VERTICAL);
        setBackground(getResources().getDrawable(R.drawable.rectangle2));
        LayoutInflater inflater = LayoutInflater.from(context);
        setPadding(0, 0, 0, 10);

        View form = inflater.inflate(R.layout.jlatexmathview1, this, false);
        math = form.findViewById(R.id.A0jlatex1);
        // initView shuffles list 2 in place, which fixes the choice that each checkbox index
        // refers to for later scoring.
        initView(_donnee , graine,numero);

        addView(math);

        //------------------------------- checkbox -------------------------------------------
        int numberOfCheckBoxes = _donnee.get(2).size();
        currentRow = null ;
        // Rows hold 8 boxes, or 9 when the count leaves remainder 1, so counts such as 9 or 17 do
        // not end with one box alone: 9 choices give one row of 9, 17 give rows of 9 and 8, and 10
        // give rows of 8 and 2.
        int nbr = 8;
        if(numberOfCheckBoxes%8==1) {
            nbr++;
        }
        for (int i = 0; i < numberOfCheckBoxes; i++) {
            // Vérifiez si vous devez créer une nouvelle ligne
            if (i == 0 || i % nbr == 0) {
                // S'il y a une ligne existante, ajoutez-la à la mise en page verticale principale
                if (i % nbr == 0 && i != 0) {
                    // A full row is attached only when the next one starts, so each row is added
                    // once and in order.
                    addView(currentRow);
                }
                // Créer une nouvelle ligne
                View currentRow1 = inflater.inflate(R.layout.layout1, this, false);
                // Only the inner view found by id in the inflated row layout is kept and used as
                // the row.
                currentRow = currentRow1.findViewById(R.id.ALLI1);
            }
            View cc = inflater.inflate(R.layout.checkbox_layout, this, false);
            CheckBox checkBox = cc.findViewById(R.id.template_chexckbox);
            // Labels are 1-based to match the numbers printed beside the choices in the LaTeX.
            checkBox.setText((i+1)+"");
            currentRow.addView(checkBox);
            checkboxA.add(checkBox);

            // Vérifiez si vous avez atteint la fin des checkbox et ajoutez la dernière ligne
            if (i == numberOfCheckBoxes - 1 ) {
                // Ajoutez la dernière ligne si elle n'est pas vide
                if (currentRow.getChildCount() != 0) {
                    // A box was just added, so the row is never empty here; with no choices the
                    // loop never runs and only the LaTeX view is shown.
                    addView(currentRow);
                }
            }
        }
        setMinimumHeight(20);

    }

    /**
     * Same build as init, except that each box comes from one of two templates chosen by its entry
     * in checi, and the LaTeX is made by initView2.
     */
    private void init2(Context context , ArrayList<ArrayList<String>> _donnee , ArrayList<Integer> checi ,int graine ,int numero ) {
        setOrientation(VERTICAL);
        setBackground(getResources().getDrawable(R.drawable.rectangle2));
        LayoutInflater inflater = LayoutInflater.from(context);
        setPadding(0, 0, 0, 10);

        View form = inflater.inflate(R.layout.jlatexmathview1, this, false);
        math = form.findViewById(R.id.A0jlatex1);
        initView2(_donnee , graine , numero);

        addView(math);

        //------------------------------- checkbox -------------------------------------------
        int numberOfCheckBoxes = _donnee.get(2).size();
        currentRow = null ;
        int nbr = 8;
        if(numberOfCheckBoxes%8==1) {
            nbr++;
        }
        for (int i = 0; i < numberOfCheckBoxes; i++) {
            // Vérifiez si vous devez créer une nouvelle ligne
            if (i == 0 || i % nbr == 0) {
                // Créer une nouvelle ligne
                if (i % nbr == 0 && i != 0) {
                    addView(currentRow);
                }
                View currentRow1 = inflater.inflate(R.layout.layout1, this, false);
                currentRow = currentRow1.findViewById(R.id.ALLI1);

            }

            View cc;
            CheckBox checkBox;
            try {
                // A nonzero entry picks the second template; a checi that is null, is shorter than
                // the choice list or holds a null entry throws here, and the box falls back to the
                // plain template.
                if (checi.get(i) == 0) {
                    cc = inflater.inflate(R.layout.checkbox_layout, this, false);
                    checkBox = cc.findViewById(R.id.template_chexckbox);
                } else {
                    cc = inflater.inflate(R.layout.checkbox_layout2, this, false);
                    checkBox = cc.findViewById(R.id.template_chexckbox2);
                }
            } catch (Exception e) {
                cc = inflater.inflate(R.layout.checkbox_layout, this, false);
                checkBox = cc.findViewById(R.id.template_chexckbox);
            }

            checkBox.setText((i+1)+"");
            currentRow.addView(checkBox);
            checkboxA.add(checkBox);

            // Vérifiez si vous avez atteint la fin des checkbox et ajoutez la dernière ligne
            if (i == numberOfCheckBoxes - 1 ) {
                // Ajoutez la dernière ligne si elle n'est pas vide
                if (currentRow.getChildCount() != 0) {
                    addView(currentRow);
                }
            }
        }
    }
    /**
     * Builds a correction layout: HTML view, then LaTeX, then checkbox rows chosen as in init2.
     * web and currentRow are read before being rebuilt, so both must already be set.
     */
    private void init3(Context context , ArrayList<ArrayList<String>> _donnee , ArrayList<Integer> checi ,int graine ) {
        setOrientation(VERTICAL);
        setBackground(getResources().getDrawable(R.drawable.rectangle2));
        LayoutInflater inflater = LayoutInflater.from(context);
        setPadding(0, 0, 0, 10);

        View form = inflater.inflate(R.layout.jlatexmathview1, this, false);
        math = form.findViewById(R.id.A0jlatex1);

        if(math.getParent()!=null){
            ((ViewGroup)getParent()).removeView(math);
        }
        if(web.getParent()!=null){
            ((ViewGroup)getParent()).removeView(web);
        }
        if(currentRow.getParent()!=null){
            ((ViewGroup)getParent()).removeView(currentRow);
        }
        // initView3 fills web with the HTML and math with the marked choices before both are
        // added, with web above math.
        initView3(_donnee , checi,graine);
        addView(web);
        addView(math);
        //------------------------------- checkbox -------------------------------------------
        int numberOfCheckBoxes = _donnee.get(2).size();
        Log.d("---init2-numberOfBu--checci",numberOfCheckBoxes + " "+ checi.size());
        currentRow = null ;
        int nbr = 8;
        if(numberOfCheckBoxes%8==1) {
            nbr++;
        }
        for (int i = 0; i < numberOfCheckBoxes; i++) {
            // Vérifiez si vous devez créer une nouvelle ligne
            if (i == 0 || i % nbr == 0) {
                // Créer une nouvelle ligne
                if (i % nbr == 0 && i != 0) {
                    addView(currentRow);
                }
                View currentRow1 = inflater.inflate(R.layout.layout1, this, false);
                currentRow = currentRow1.findViewById(R.id.ALLI1);

            }

            View cc;
            CheckBox checkBox;
            try {
                if (checi.get(i) == 0) {
                    cc = inflater.inflate(R.layout.checkbox_layout, this, false);
                    checkBox = cc.findViewById(R.id.template_chexckbox);
                } else {
                    cc = inflater.inflate(R.layout.checkbox_layout2, this, false);
                    checkBox = cc.findViewById(R.id.template_chexckbox2);
                }
            } catch (Exception e) {
                cc = inflater.inflate(R.layout.checkbox_layout, this, false);
                checkBox = cc.findViewById(R.id.template_chexckbox);
            }

            checkBox.setText((i+1)+"");
            currentRow.addView(checkBox);
            checkboxA.add(checkBox);

            // Vérifiez si vous avez atteint la fin des checkbox et ajoutez la dernière ligne
            if (i == numberOfCheckBoxes - 1 ) {
                // Ajoutez la dernière ligne si elle n'est pas vide
                if (currentRow.getChildCount() != 0) {
                    addView(currentRow);
                }
            }
        }
    }
    // construire le LaTeX de la question
    private void initView(ArrayList<ArrayList<String>> _donnee , int graine ,int numero ) {
         web_image = "";

        enoncee = _donnee.get(0).get(0);
        chhc = _donnee.get(1);
        chh = _donnee.get(2);
        // List 3 is optional here: when it is absent or empty, the exception is ignored and
        // web_image stays empty.
        try {
            web_image = _donnee.get(3).get(0);
        } catch (Exception e){

        }
        // A LaTeX double backslash is a line break, so the QCM heading sits on its own line above
        // the statement.
        chaine = "QCM" + numero+": \\\\" + enoncee;

        // Seeded with graine, so the same seed on the same starting list always yields the
        // same order. Collections.shuffle reorders chh, which is the caller's list 2 itself, so
        // donnee sees the new order too.
        Random random = new Random(graine);
        Collections.shuffle(chh, random);

        // Each choice becomes a one-row array. The first cell holds its number padded by lesBares,
        // and the second holds the text plus a marker tagging it as choice i+1; replacee removes
        // the markers before display.
        for (int i = 0; i < chh.size(); i++) {
            String ss = lesBares(chh.get(i));
            chaine += "\\\\ \\[\\begin{array}{*{20}{c}}\n" +
                    "{ \\textbf{" + (i + 1) + ")" + ss +" } }&{" + chh.get(i) + " aaaaaa"+(i+1)+"}" +
                    "\\end{array}\\]" +
                    " \\\\ \\\\ \\\\";
        }
        chaine = "\\textbf{" + chaine + "}";
        // chaine garde les marqueurs, seul l'affichage en est nettoye
        String latex = replacee(chaine);
        math.setLatex(latex);
    }
    // construire le LaTeX de la question
    private void initView2(ArrayList<ArrayList<String>> _donnee , int graine ,int numero ) {
        enoncee = _donnee.get(0).get(0);
        chhc = _donnee.get(1);
        chh = _donnee.get(2);
        chaine = "QCM" + numero+":\\\\ " + enoncee;

        // As in initView, the resulting order depends on graine and on the order list 2 already
        // has.
        Random random = new Random(graine);
        Collections.shuffle(chh, random);

        for (int i = 0; i < chh.size(); i++) {
            String ss = lesBares(chh.get(i));
            chaine += "\\\\ \\[\\begin{array}{*{20}{c}}\n" +
                    "{ \\textbf{" + (i + 1) + ")" + ss + " } }&{" + chh.get(i) + " aaaaaa"+(i+1)+"}" +
                    "\\end{array}\\]" +
                    " \\\\ \\\\ \\\\";
        }
        chaine = "\\textbf{" + chaine + "}";
        String latex = replacee(chaine);
        math.setLatex(latex);
    }
    // construire le LaTeX de la correction
    public void initView3(ArrayList<ArrayList<String>> _donnee , ArrayList<Integer> checi ,int graine) {
        enoncee = _donnee.get(0).get(0);
        chhc = _donnee.get(1);
        chh = _donnee.get(2);
        web_image = _donnee.get(3).get(0);
        initViewWeb(web_image);
        chaine = enoncee;

        Random random = new Random(graine);
        Collections.shuffle(chh, random);

        for (int i = 0; i < chh.size(); i++) {
            String ss = lesBares(chh.get(i));
            String rep = "";

            // Every correct choice gets a check mark whether ticked or not, a ticked wrong choice
            // gets a cross, and an unticked wrong one gets nothing; checi needs at least one entry
            // per choice.
            if (checi.get(i) == 1) {
                if (verification(chhc, chh.get(i)) == 1) {
                    rep = "\\textbf{ ✅}";
                } else {
                    rep = "\\textbf{ ❌}";
                }
            } else {
                if (verification(chhc, chh.get(i)) == 1) {
                    rep = "\\textbf{ ✅}";
                } else {
                    rep = "";
                }
            }

            chaine += "\\\\ \\[\\begin{array}{*{20}{c}}\n" +
                    "{ \\textbf{" + (i + 1) + ")" + ss + " } }&{" + chh.get(i) + rep + "}" +
                    "\\end{array}\\]" +
                    " \\\\ \\\\ \\\\";
        }

        chaine = "\\textbf{" + chaine + "}";
        String latex = replacee(chaine);
        math.setLatex(latex);
    }
    // afficher la correction selon les cases cochees
    public void initView3(int numero) {

        // One entry per checkbox, and init creates one box per choice, so checi.get(i) below stays
        // in range.
        ArrayList<Integer> checi = getCheci();

        enoncee = donnee.get(0).get(0);
        chhc = donnee.get(1);
        chh = donnee.get(2);
        try {
            web_image = donnee.get(3).get(0);
        } catch (Exception e){

        }

        chaine = "QCMc" + numero+":\\\\ " + enoncee;


        for (int i = 0; i < chh.size(); i++) {

            String ss = lesBares(chh.get(i));

            String rep = "";

            // Marks follow the same rule as the other initView3. Example: correct choices {B},
            // shuffled list [A, B, C], boxes 1 and 3 ticked: A gets a cross, B a check and C a
            // cross.
            if (checi.get(i) == 1) {
                if (verification(chhc, chh.get(i)) == 1) {
                    rep = "\\textbf{ ✅}";
                } else {
                    rep = "\\textbf{ ❌}";
                }
            } else {
                if (verification(chhc, chh.get(i)) == 1) {
                    rep = "\\textbf{ ✅}";
                } else {
                    rep = "";
                }
            }

            chaine += "\\\\ \\[\\begin{array}{*{20}{c}}\n" +
                    "{ \\textbf{" + (i + 1) + ")" + ss + " } }&{" + chh.get(i) + rep + "}" +
                    "\\end{array}\\]" +
                    " \\\\ \\\\ \\\\";
        }

        chaine = "\\textbf{" + chaine + "}";
        String latex = replacee(chaine);
        math.setLatex(latex);
    }

    /**
     * Returns 1 when chc equals any entry of ch by exact, case-sensitive String.equals, and 0
     * otherwise, including for an empty list.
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
     * Markers are stripped from the last choice's number down to 1 so that "aaaaaa1" does not eat
     * the start of "aaaaaa10" and leave a stray "0".
     */
    private String replacee(String ch) {
        for (int z = chh.size(); z > 0; z--) {
            ch = ch.replace("aaaaaa" + z, "");
        }
        return ch;
    }

    /**
     * Gives 1 only when at least one box is ticked and every ticked box holds a correct choice,
     * otherwise 0; ticking just some of the correct choices still gives 1. Each test call
     * overwrites note, and noteverou carries an earlier wrong tick forward. Example: boxes 1
     * (correct) and 3 (wrong) ticked: test(0) gives 1, then test(2) sets noteverou and gives 0.
     */
    public int getNote() {
        // Both are reset because test reads noteverou as left by earlier boxes.
        noteverou=0;
        note = 0;

        for (int i = 0; i < checkboxA.size(); ++i) {
            if (checkboxA.get(i).isChecked()) {

                note = test(i);
            }
        }
        return note;
    }

    /**
     * One 0/1 entry per checkbox in creation order, which is the form init2 and setCheci take.
     */
    public ArrayList<Integer> getCheci(  ) {

        ArrayList<Integer> checi = new ArrayList<>();

        for (int i = 0; i < checkboxA.size(); ++i) {

            if (checkboxA.get(i).isChecked()) {
                checi.add(1);
            } else {
                checi.add(0);
            }
        }


        return checi;
    }

    /**
     * Applies entries to the first checi.size() boxes, ticking on 1 and unticking on any other
     * value; a checi longer than checkboxA throws IndexOutOfBoundsException.
     */
    public void setCheci(ArrayList<Integer> checi) {
        Log.d("checci-checci", checi + "");
        for (int i = 0; i < checi.size(); i++) {

            if (checi.get(i) == 1) {
                checkboxA.get(i).setChecked(true);

            } else {
                checkboxA.get(i).setChecked(false);
            }

            System.out.println("i-------------i" + String.valueOf(checi.get(i)));
        }
    }

    /**
     * Scores one ticked box: 1 if its choice is correct and no wrong box came earlier in this
     * getNote pass, else 0. A wrong choice sets noteverou, and its -1 is clamped to 0.
     */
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
     * Counts non-overlapping double-backslash pairs from left to right, including a pair at the
     * very end; a run of four backslashes counts 2 and a run of three counts 1.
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
     * Emits one LaTeX line break followed by a bar for each double backslash in the choice, but
     * stops at a pair that ends the string. A choice with two pairs mid-text gives two units, and
     * one whose only pair is its last two characters gives an empty string.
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
     * Appends the WebView after whatever the layout already holds, but only when list 3's first
     * entry is not blank once spaces are removed; otherwise web is set but not added. List 3 is
     * read without a guard, so it must exist.
     */
    public void ajouteWebView(Context context ,ArrayList<ArrayList<String>> _donnee) {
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
     * Unescapes and tidies the HTML, then loads it with JavaScript enabled and the app's asset
     * folder as base URL, so relative paths resolve against bundled assets. Any exception, such as
     * web not yet created, is only logged.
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
     * Undoes string-literal escaping on HTML received in quoted form, stripping a leading and a
     * trailing double quote independently. Escaped backslashes are parked as NUL before the other
     * escapes are read, so an escaped backslash followed by n becomes a backslash and the letter n
     * rather than a newline. A NUL already in the input also comes out as a backslash.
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
     * Returns null for null. Special spaces become plain ones first, and then only plain spaces
     * are collapsed, not tabs or newlines. An apostrophe is replaced only when the next angle
     * bracket after it is a '<' that does not open '</script', or when there is none. In
     * <p>l'eau</p> it becomes &#39;, while one inside a tag such as title='x' meets '>' first and
     * stays.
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

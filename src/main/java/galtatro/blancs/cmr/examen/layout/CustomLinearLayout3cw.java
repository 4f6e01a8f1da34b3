/*
 * Builds a vertical card for one multiple-choice question: a WebView page with the statement and
 * choices written as LaTeX, followed by rows of numbered checkboxes, one per choice. The data list
 * is read by position: index 0 holds the statement, 1 the correct answers, 2 the choices and 3,
 * when present, an HTML fragment that ajouteWebView shows in a second WebView. Building the page
 * shuffles the choice list in place with a Random seeded from graine, so box i, choice i and the
 * later correction page all refer to the same order. getCheci and setCheci save and restore the
 * boxes as a 0/1 list, getNote scores them, and initView3(int) redraws the page with ✅ and ❌
 * marks.
 */
package galtatro.blancs.cmr.examen.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import galtatro.blancs.cmr.R;
import galtatro.blancs.cmr.examen.pageweb.affiche_web;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Random;

public class CustomLinearLayout3cw extends LinearLayout {
    private static final String TAG = "CustomLinearLayout";
    String likee;
    String id_2;
    String ddate1;
    String matiere;
    String affichee;
    private LinearLayout LLI1;

    private String QCM="";
    private String Correction="";

    private String  enoncee , enoncee1,ch1,ch2,ch3,ch4,ch5,ch6, correct,ch1c;
    private Random random = new Random();
    private String chaine ="";

    /**
     * note and noteverou are working state shared by getNote and test; noteverou becomes 1 once a
     * ticked box is wrong, and from then on no later box can give a point.
     */
    private int note =0;
    private int noteverou =0;

    /**
     * webView shows the question page; web shows the HTML of donnee index 3 and is assigned only
     * in ajouteWebView.
     */
    private WebView web,webView;

    /**
     * One checkbox per choice, in display order, so index i here is choice i of chh; getNote,
     * getCheci and setCheci rely on that match.
     */
    private ArrayList<CheckBox> checkboxA = new ArrayList<CheckBox>();
    /**
     * chh holds the choices (index 2) and chhc the correct answers (index 1); both are the lists
     * inside donnee, so reordering chh reorders donnee too.
     */
    ArrayList<String> chh, chhc;
    private int Minheight =10;
    private String web_image;
    /**
     * Kept so initView3(int) can rebuild the corrected page from the lists as they were already
     * shuffled.
     */
    private ArrayList<ArrayList<String>> donnee;
    public CustomLinearLayout3cw(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
    public CustomLinearLayout3cw(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Builds an unanswered question: graine fixes the choice order and numero is the number
     * printed in the heading.
     */
    public CustomLinearLayout3cw(Context context , ArrayList<ArrayList<String>> _donnee , int graine , int numero) {
        super(context);
        this.donnee = _donnee;
        init(context , _donnee , graine ,numero);
    }

    /**
     * checci, one 0/1 entry per choice, only picks the layout of each box here; init2 does not
     * tick the boxes itself.
     */
    public CustomLinearLayout3cw(Context context , ArrayList<ArrayList<String>> _donnee ,ArrayList<Integer> checci , int graine , int numero) {
        super(context);
        this.donnee = _donnee;
        init2(context , _donnee , checci ,graine ,numero);
    }


    private void init(Context context, ArrayList<ArrayList<String>> _donnee , int graine , int numero) {
        Log.d("custom3c", "donnee" + _donnee);
        setOrientation(LinearLayout.VERTICAL);
        setBackground(getResources().getDrawable(R.drawable.rectangle2));
        int rowSize =8;
        LayoutInflater inflater;
        inflater = LayoutInflater.from(context);
        setPadding(0, 0, 0, 10);
        // The WebView must exist before initView, which loads the page into it; it is added above
        // the checkbox rows.
        webView = new WebView(context);
        initView(_donnee,graine,numero);
        addView(webView);
        int numberOfBu = _donnee.get(2).size();


        LLI1 = null;
        // Rows hold rowSize boxes. When the count is one more than a multiple of 8, rows of 9 are
        // used so the last row is not a lone box: 9 choices give one row of 9, 17 give 9 + 8,
        // while 10 give 8 + 2.
        if (numberOfBu%8==1)
            rowSize = rowSize+1;

        for (int i_cb = 0; i_cb < numberOfBu; i_cb++) {
            if (i_cb == 0 || i_cb % rowSize == 0) {
                // la ligne précédente est complète : on l'ajoute avant d'en créer une nouvelle
                if (i_cb % rowSize == 0 && i_cb != 0) {
                    addView(LLI1);
                }
                // Each row is inflated from layout1, and its inner ALLI1 layout is what receives
                // the boxes and is added to this card.
                View row = inflater.inflate(R.layout.layout1, this, false);
                LLI1 = row.findViewById(R.id.ALLI1);
            }
            View cb2 = inflater.inflate(R.layout.checkbox_layout, this, false);
            CheckBox checkBox = cb2.findViewById(R.id.template_chexckbox);
            // Labels run from 1, matching the numbers printed beside the choices on the page.
            checkBox.setText(i_cb+1+"");
            LLI1.addView(checkBox);
            checkboxA.add(checkBox);
            // This attaches the last row, also when the last box opened a new row itself.
            if (i_cb == numberOfBu - 1 && LLI1.getChildCount() != 0) {
                addView(LLI1);
            }
        }


        setMinimumHeight(20);
    }


    /**
     * Same row building as init, but the page comes from initView2 and each box's layout follows
     * the saved state in checci.
     */
    private void init2(Context context, ArrayList<ArrayList<String>> _donnee ,ArrayList<Integer> checci , int graine , int numero) {
        setOrientation(LinearLayout.VERTICAL);
        setBackground(getResources().getDrawable(R.drawable.rectangle2));
        int rowSize =8;
        LayoutInflater inflater;
        inflater = LayoutInflater.from(context);
        setPadding(0, 0, 0, 10);
        webView = new WebView(context);
        initView2(_donnee,graine,numero);
        addView(webView);
        int numberOfBu = _donnee.get(2).size();


        LLI1 = null;
        if (numberOfBu%8==1)
            rowSize = rowSize+1;

        for (int i_cb = 0; i_cb < numberOfBu; i_cb++) {
            if (i_cb == 0 || i_cb % rowSize == 0) {
                if (i_cb % rowSize == 0 && i_cb != 0) {
                    addView(LLI1);
                }
                View row = inflater.inflate(R.layout.layout1, this, false);
                LLI1 = row.findViewById(R.id.ALLI1);
            }

            CheckBox checkBox;

            // An entry of 0 gives checkbox_layout and any other value checkbox_layout2; if checci
            // is shorter than the choice list, get throws and the catch falls back to the plain
            // layout.
            try {
                if (checci.get(i_cb) == 0) {
                    View cb2 = inflater.inflate(R.layout.checkbox_layout, this, false);
                    checkBox = cb2.findViewById(R.id.template_chexckbox);
                } else {
                    View cb2 = inflater.inflate(R.layout.checkbox_layout2, this, false);
                    checkBox = cb2.findViewById(R.id.template_chexckbox2);
                }
            }catch (Exception e){
                View cb2 = inflater.inflate(R.layout.checkbox_layout, this, false);
                checkBox = cb2.findViewById(R.id.template_chexckbox);
            }
            checkBox.setText(i_cb+1+"");
            LLI1.addView(checkBox);
            checkboxA.add(checkBox);
            if (i_cb == numberOfBu - 1 && i_cb % rowSize != 0) {
                addView(LLI1);
            }
        }
    }

    /**
     * Builds the marked correction page through initView3, adds web and the page, then lays out
     * boxes styled from checci as init2 does.
     */
    private void init3(Context context, ArrayList<ArrayList<String>> _donnee ,ArrayList<Integer> checci , int graine) {
        setOrientation(LinearLayout.VERTICAL);
        setBackground(getResources().getDrawable(R.drawable.rectangle2));
        int rowSize =8;
        LayoutInflater inflater;
        inflater = LayoutInflater.from(context);
        setPadding(0, 0, 0, 10);
        webView = new WebView(context);

        if (webView.getParent() != null) {
            ((ViewGroup) getParent()).removeView(webView);
        }

        if (webView.getParent() != null) {
            ((ViewGroup) getParent()).removeView(webView);
        }
        if (LLI1.getParent()!= null) {
            ((ViewGroup) getParent()).removeView(LLI1);
        }

        initView3(_donnee,checci,graine);
        addView(web);
        addView(webView);
        int numberOfBu = _donnee.get(2).size();

        Log.d("---init2-numberOfBu--checci",numberOfBu+" "+checci.size());
        LLI1 = null;
        if (numberOfBu%8==1)
            rowSize = rowSize+1;

        for (int i_cb = 0; i_cb < numberOfBu; i_cb++) {
            if (i_cb == 0 || i_cb % rowSize == 0) {
                if (i_cb % rowSize == 0 && i_cb != 0) {
                    addView(LLI1);
                }
                View row = inflater.inflate(R.layout.layout1, this, false);
                LLI1 = row.findViewById(R.id.ALLI1);
            }

            CheckBox checkBox;

            try {
                if (checci.get(i_cb) == 0) {
                    View cb2 = inflater.inflate(R.layout.checkbox_layout, this, false);
                    checkBox = cb2.findViewById(R.id.template_chexckbox);
                } else {
                    View cb2 = inflater.inflate(R.layout.checkbox_layout2, this, false);
                    checkBox = cb2.findViewById(R.id.template_chexckbox2);
                }
            }catch (Exception e){
                View cb2 = inflater.inflate(R.layout.checkbox_layout, this, false);
                checkBox = cb2.findViewById(R.id.template_chexckbox);
            }
            checkBox.setText(i_cb+1+"");
            LLI1.addView(checkBox);
            checkboxA.add(checkBox);
            if (i_cb == numberOfBu - 1 && i_cb % rowSize != 0) {
                addView(LLI1);
            }
        }
    }

    /**
     * This builds the LaTeX page for an unanswered question. numero is the number printed after
     * "QCM".
     */
    private  void initView(ArrayList<ArrayList<String>> _donnee , int graine,int numero) {

        web_image = "";

        enoncee = _donnee.get(0).get(0);
        chhc = _donnee.get(1);
        chh = _donnee.get(2);
        try {
            // If donnee has no index 3, the catch leaves web_image empty.
            web_image = _donnee.get(3).get(0);
        }catch (Exception e){}
        // Double backslashes, LaTeX line breaks, are removed from the statement only; the choices
        // keep theirs, which lesBares counts.
        enoncee = enoncee.replace("\\\\", "");


        chaine = "QCM \\["+numero+":\\] <br>";
        chaine = chaine + "\\["+ enoncee+ "\\] ";

        // Seeding with graine gives the same order for the same graine. The shuffle reorders the
        // caller's list, because chh is the list held in donnee.
        Random random = new Random(graine);
        Collections.shuffle(chh, random);
        int i_cb = 0;
        while (i_cb < chh.size()) {
            // Each choice becomes a two-column array: its number, padded by lesBares, and its text
            // followed by a marker such as aaaaaa3 for the third choice, which replacee strips
            // before display.
            String ch_bar = lesBares(chh.get(i_cb));
            chaine = chaine + " " + "\\[\\begin{array}{*{20}{c}}\n" +
                    "{ \\textbf{" + (i_cb + 1) + ")" + ch_bar + " } }&" +
                    "{" + chh.get(i_cb) + " aaaaaa" + (i_cb + 1)+"}\\end{array}\\] <br>";
            i_cb++;
        }
         // The whole text is wrapped in one bold display block, then the markers are removed and
         // the page is passed with webView to affiche_web.
         chaine = "\\[ \\textbf{" + chaine + "}\\]";
        String st = replacee(chaine);
        affiche_web.affiche_page_web(webView , st);
    }
    /**
     * Same choice layout as initView, but numero and the statement share one heading block, each
     * choice is preceded by a line break, and the result is bold without an outer display block.
     */
    private  void initView2(ArrayList<ArrayList<String>> _donnee , int graine,int numero) {

        enoncee = _donnee.get(0).get(0);
        chhc = _donnee.get(1);
        chh = _donnee.get(2);
        enoncee = enoncee.replace("\\\\", "");

        chaine = "QCM\\[ " + numero +":" + enoncee + "\\]";

        Random random = new Random(graine);
        Collections.shuffle(chh, random);
        int i_cb = 0;
        while (i_cb < chh.size()) {
            String ch_bar = lesBares(chh.get(i_cb));
            chaine = chaine + "<br> " + "\\[\\begin{array}{*{20}{c}}\n" +
                    "{ \\textbf{" + (i_cb + 1) + ")" + ch_bar + " } }&" +
                    "{" + chh.get(i_cb) + " aaaaaa" + (i_cb + 1)+"}\\end{array}\\] <br>";
            i_cb++;
        }
        chaine = "\\textbf{" + chaine + "}";
        String st = replacee(chaine);
        affiche_web.affiche_page_web(webView , st);
    }

    /**
     * Reshuffles the choices with graine and marks each line: a correct choice gets ✅ whether
     * ticked or not, a ticked wrong choice gets ❌, an unticked wrong one gets no mark. For
     * example, a correct choice left at 0 and a wrong one at 1 show ✅ then ❌. It also loads donnee
     * index 3 into web, so that entry must exist or get(3) throws.
     */
    public  void initView3(ArrayList<ArrayList<String>> _donnee , ArrayList<Integer> checci , int graine) {

        enoncee = _donnee.get(0).get(0);
        chhc = _donnee.get(1);
        chh = _donnee.get(2);
        web_image = _donnee.get(3).get(0);
        initViewWeb(web_image);

        enoncee = enoncee.replace("\\\\", "");

        chaine =   "\\[" + enoncee + "\\]";

        Random random = new Random(graine);
        Collections.shuffle(chh, random);
        int i_cb = 0;

        while (i_cb < chh.size()) {
            String ch_bar = lesBares(chh.get(i_cb));
            // verif is 1 when this choice text equals one of the correct answers.
            int verif = verification(chhc,chh.get(i_cb));

            // checci is read by display position, so it needs an entry for every choice.
            int coche = checci.get(i_cb);
            if(coche==1) {   // Si la réponse est cochée

                if (verif != 1) {   // Si la réponse n'est pas juste
                    chaine = chaine + " " + "\\[\\begin{array}{*{20}{c}}\n" +
                            "{ \\textbf{" + (i_cb + 1) + ")" + ch_bar + " } }&" +
                            "{" + chh.get(i_cb) + "\\textbf{ ❌}}\\end{array}\\]";
                    i_cb++;
                    continue;
                }else { // Si la réponse  est juste
                    chaine = chaine + " " + "\\[\\begin{array}{*{20}{c}}\n" +
                            "{ \\textbf{" + (i_cb + 1) + ")" + ch_bar + " } }&" +
                            "{" + chh.get(i_cb) + "\\textbf{ ✅}}\\end{array}\\]";
                    i_cb++;
                    continue;
                }
            }else { // si la réponse n'est pas cochée
                if (verif == 1) {// si la réponse est juste
                    chaine = chaine + " " + "\\[\\begin{array}{*{20}{c}}\n" +
                            "{ \\textbf{" + (i_cb + 1) + ")" + ch_bar + " } }&" +
                            "{" + chh.get(i_cb) + "\\textbf{ ✅}}\\end{array}\\]";
                    i_cb++;
                    continue;
                }
            }
            chaine = chaine + " " + "\\[\\begin{array}{*{20}{c}}\n" +
                    "{ \\textbf{" + (i_cb + 1) + ")" + ch_bar + " } }&" +
                    "{" + chh.get(i_cb) + "}\\end{array}\\]";

            i_cb++;
        }
        chaine = "\\[ \\textbf{" + chaine + "} \\]";
        String st = replacee(chaine);
        affiche_web.affiche_page_web(webView , st);
    }

    /**
     * This is the corrected view built from the current checkbox states. numero is only the
     * number printed after "QCMc".
     */
    public  void initView3(int numero) {
        // The current box states are read first; chh is not shuffled again because the constructor
        // already reordered it inside donnee, so box i and choice i still match.
        ArrayList<Integer> checci = getCheci();
        enoncee = donnee.get(0).get(0);
        chhc = donnee.get(1);
        chh = donnee.get(2);

        try {
            web_image = donnee.get(3).get(0);
        } catch (Exception e){

        }
        enoncee = enoncee.replace("\\\\", "");

        chaine =   "QCMc\\[" + numero + ": " + enoncee + "\\]";

        int i_cb = 0;
        // Marks follow the same rules as the other initView3: ✅ on every correct choice, ❌ only on
        // a ticked wrong one.
        while (i_cb < chh.size()) {
            String ch_bar = lesBares(chh.get(i_cb));
            int verif = verification(chhc,chh.get(i_cb));

            int coche = checci.get(i_cb);
            if(coche==1) {   // Si la réponse est cochée

                if (verif != 1) {   // Si la réponse n'est pas juste
                    chaine = chaine + " " + "\\[\\begin{array}{*{20}{c}}\n" +
                            "{ \\textbf{" + (i_cb + 1) + ")" + ch_bar + " } }&" +
                            "{" + chh.get(i_cb) + "\\textbf{ ❌}}\\end{array}\\] ";
                    i_cb++;
                    continue;
                }else { // Si la réponse  est juste
                    chaine = chaine + " " + "\\[\\begin{array}{*{20}{c}}\n" +
                            "{ \\textbf{" + (i_cb + 1) + ")" + ch_bar + " } }&" +
                            "{" + chh.get(i_cb) + "\\textbf{ ✅}}\\end{array}\\] ";
                    i_cb++;
                    continue;
                }
            }else { // si la réponse n'est pas cochée
                if (verif == 1) {// si la réponse est juste
                    chaine = chaine + " " + "\\[\\begin{array}{*{20}{c}}\n" +
                            "{ \\textbf{" + (i_cb + 1) + ")" + ch_bar  + " } }&" +
                            "{" + chh.get(i_cb) + "\\textbf{ ✅}}\\end{array}\\] ";
                    i_cb++;
                    continue;
                }
            }
            chaine = chaine + " " + "\\[\\begin{array}{*{20}{c}}\n" +
                    "{ \\textbf{" + (i_cb + 1) + ")" + ch_bar+ " } }&" +
                    "{" + chh.get(i_cb) + "}\\end{array}\\] ";

            i_cb++;
        }
        chaine = "\\[ \\textbf{" + chaine + "}\\]";
        String st = replacee(chaine);
        affiche_web.affiche_page_web(webView , st);
    }

    /**
     * Returns 1 if r equals any entry of the list and 0 otherwise, including for an empty list;
     * the loop runs to the end, so duplicate answers change nothing.
     */
    private int verification(ArrayList<String> chh , String r) {
        int v = 0;
        for (int i = 0; i < chh.size(); i++) {
                if (chh.get(i).equals(r)) {
                    v = 1;
            }
        }
        return v;
    }
    /**
     * Markers are removed from the last choice's number down to 1 so that "aaaaaa10" goes whole
     * before "aaaaaa1" could leave a stray "0".
     */
    private String replacee(String chaine){
        for(int j=chh.size();j>0;j--){
            chaine = chaine.replace("aaaaaa"+j,"");
        }
        return chaine;
    }

    /**
     * The result is 1 only when at least one box is ticked and every ticked box is a correct
     * answer; ticking nothing gives 0. Two correct ticks give 1, while one correct and one wrong
     * give 0 in either order, since the wrong one sets noteverou. Leaving a correct answer
     * unticked does not lower the score.
     */
    public int getNote(){

        note =0;
        noteverou =0;
        for (int i = 0; i < checkboxA.size(); i++) {
            if (checkboxA.get(i).isChecked()) {
                note = test(i);
            }
        }
        return note;
    }
    /**
     * One entry per box in display order, 1 if ticked and 0 if not; this is the format that
     * setCheci, init2 and initView3 read.
     */
    public ArrayList<Integer> getCheci(){
        ArrayList<Integer> checci = new ArrayList<>();
        for (int i = 0; i < checkboxA.size(); i++) {
            if (checkboxA.get(i).isChecked()) {
                checci.add(1);
            } else {
                checci.add(0);
            }
        }
        return checci;
    }
    /**
     * Ticks box i when entry i is 1 and clears it for any other value; checci must not be longer
     * than the box list, and boxes past its end keep their state.
     */
    public void setCheci(ArrayList<Integer> checci){
        Log.d("checci-checci", "" + checci);

        for (int i = 0; i < checci.size(); i++) {
            if (checci.get(i) == 1) {
                checkboxA.get(i).setChecked(true);
            } else {
                checkboxA.get(i).setChecked(false);
            }
            System.out.println("i-------------i" + String.valueOf(checci.get(i)));
        }
    }
    /**
     * note is reset on each call, so the result depends on box i and the noteverou flag only: a
     * correct answer gives 1 while no wrong box has been seen, and a wrong one sets the flag and
     * gives -1, clamped to 0.
     */
    private int test(int i){
        note=0;
        int ver = verification(chhc,chh.get(i));

        if(ver == 1){   // la réponse sélectionné est juste
            if (noteverou==0)
                note =note+1;
        }else {         // La réponse n'est pas juste
            noteverou =1;
            note =note-1;
        }
        if (note<0)
            note =0;
        return note;
    }
    /**
     * Counts every occurrence of two backslashes, scanning past each match; a\\b\\ gives 2.
     */
    private static int compteDoubleBare(String spath) {

        int i=0,cpt=0;
        String bare ="\\\\";

        while( (i=spath.indexOf(bare))>= 0){
            cpt++;
            spath = spath.substring(i+bare.length(), spath.length());
        }
        return cpt;
    }

    /**
     * Returns one LaTeX line break followed by | for each double backslash in the choice, except
     * one that ends the text, adding a line to the number column per break. Example: a\\b\\c gives
     * two, a\\b\\ gives one, because the scan stops when a match reaches the end.
     */
    private static String lesBares(String spath) {

        String chaine=  "";
        int i=0;
        String bare ="\\\\";
        while( (i=spath.indexOf(bare))>= 0){
            if (i+bare.length()>=spath.length())
                break;
            spath = spath.substring(i+bare.length(), spath.length());
            chaine = chaine+"\\\\ |";
        }
        return chaine;
    }



    /**
     * Adds the HTML of donnee index 3 in a separate WebView only when it holds more than spaces;
     * get(3) throws if that entry is absent, and web stays assigned even when nothing is added.
     */
    public void ajouteWebView(Context context , ArrayList<ArrayList<String>> _donnee ){
        LayoutInflater inflater = LayoutInflater.from(context);
        View vue = inflater.inflate(R.layout.webviewlayout, this, false);
        web = vue.findViewById(R.id.web2);
        String  web_image_1 = _donnee.get(3).get(0);
        if (!web_image_1.replace(" ","").equals("") ) {
            initViewWeb(web_image_1);
            addView(web);
        }
    }

    /**
     * Unescapes and cleans the HTML, enables JavaScript and loads it with the app's asset folder
     * as base URL, so relative paths resolve there; any exception is only logged.
     */
    private void initViewWeb( String wbimage){
        try {
            String wbimage_image = traiterHtmlRecu(wbimage);
            wbimage_image = cleanHtmlString(wbimage_image);
            WebSettings settings = web.getSettings();
            settings.setJavaScriptEnabled(true);

            web.loadDataWithBaseURL("file:///android_asset/", wbimage_image, "text/html", "UTF-8", null);

        }catch (Exception e){
            Log.d("customLayout3c","webView");
        }
    }
    public String traiterHtmlRecu(String htmlRecu) {
        String html = htmlRecu;

        // Étape 1 : Supprimer les guillemets en début et fin (si présents)
        html = html.replaceAll("^\"|\"$", "");

        // Étape 2 : Remplacer les caractères d'échappement
        html = html.replace("\\\\", "\0");  // Mettre de côté les \\ avant les autres échappements
        // Parking the pairs first keeps an escaped backslash from joining the next letter: the
        // text a\\nb comes out as a, one backslash, n, b rather than with a line break.
        html = html.replace("\\n", "\n");   // Remplacer \n par un vrai retour à la ligne
        html = html.replace("\\\"", "\"");  // Remplacer \" par "

        html = html.replace("\0", "\\");  // Remplacer \\ par \

        return html;
    }
    /**
     * Returns null for null. Example for the apostrophe step: in <p>l'eau</p> the quote becomes
     * &#39;, while quotes inside a tag such as <a href='x'> or inside <script>s='a';</script> are
     * kept, because the text after them reaches > or </script before any other <.
     */
    public static String cleanHtmlString(String input) {
        if (input == null) return null;

        // 1. Remplacer les espaces insécables et autres espaces spéciaux
        String cleaned = input.replaceAll("[\u00A0\u2000-\u200A\u202F\u205F\u3000]", " ");

        // 2. Supprimer les espaces multiples
        cleaned = cleaned.replaceAll(" +", " ");

        // 3. Échapper les apostrophes du texte, hors balises et scripts
        cleaned = cleaned.replaceAll("'(?=[^<>]*(?:<(?!/script)|$))", "&#39;");

        // 4. Supprimer les caractères de contrôle non imprimables
        cleaned = cleaned.replaceAll("[\\p{Cntrl}&&[^\r\n\t]]", "");

        // 5. Trim les espaces en début/fin
        cleaned = cleaned.trim();

        return cleaned;
    }
}
